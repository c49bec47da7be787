/*
 * Attachment element for a record file, saved as a 'record' entry that holds only the file name.
 * Writing moves the file into the resource directory of basePath, and reading resolves the stored
 * name inside that directory, refusing names that land outside it. NoteUtils2.addRecord builds one
 * from a path and adds it to a page.
 */
package com.pelrofen.note.engine.element;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.NoteFileStore;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordElement extends JsonElement {

    /**
     * Writing, initProperties and logState all dereference this field.
     */
    private File file;

    public RecordElement(JSONObject object, Object owner, String basePath) throws JSONException {
        super(object, owner, basePath);
    }

    public RecordElement(JsonReader reader, Object owner, String basePath) throws IOException {
        super(reader, owner, basePath);
    }

    /**
     * Only keeps the file; the move happens on the next write.
     */
    public RecordElement(File file) {
        this.file = file;
    }

    @Override
    public void writeJson(JSONObject object, Object owner, String basePath) throws JSONException {
        NoteUtils.logInfo("RecordElement", "mFilePath:" + file.getName());
        object.put("type", "record");
        // Only the name is stored, so two record files with the same name map to the same resource
        // file.
        object.put("src", file.getName());

        File toDir = new File(NoteFileStore.getResourceDir(basePath), file.getName());

        toDir.getParentFile().mkdirs();
        // Moves the file into the resource directory after creating that directory; the file field
        // keeps its earlier path.
        file.renameTo(toDir);
    }

    @Override
    public void readJson(JSONObject object, Object owner, String basePath) throws JSONException {
        String filename = object.getString("src");
        String dirPath = NoteFileStore.getResourceDir(basePath);
        try {
            // An IOException from the containment check is rethrown as JSONException to fit this
            // method's signature.
            file = resolveResource(dirPath, filename);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        // Logs the resolved absolute path.
        logState("RecordElement");
    }

    /**
     * Same containment check as in PictureElement: 'clip' passes and '../clip' throws; the
     * trailing separator keeps a sibling directory sharing the prefix from passing.
     */
    private static File resolveResource(String dirPath, String name) throws IOException {
        File target = new File(dirPath, name);
        String base = new File(dirPath, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid resource name: " + name);
        }
        return target;
    }

    @Override
    public void writeStreamTo(JsonWriter writer, Object owner, String basePath) throws IOException {
        // Writes type and then a content object holding only src, the single key readStream reads
        // back.
        writer.name("type").value("record");
        writer.name("content");
        writer.beginObject();
        writer.name("src").value(file.getName());
        File toDir = new File(NoteFileStore.getResourceDir(basePath), file.getName());
        toDir.getParentFile().mkdirs();
        file.renameTo(toDir);
        writer.endObject();
    }

    @Override
    public void readStream(JsonReader reader, Object owner, String basePath) throws IOException {
        // Keys other than src are skipped; a missing src leaves the field unchanged.
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("src".equals(key)) {
                String dirPath = NoteFileStore.getResourceDir(basePath);
                file = resolveResource(dirPath, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Returns the bare file name without its directory.
     */
    public String initProperties() {
        return file.getName();
    }

    @Override
    public void detach() {
    }

    @Override
    public void logState(String tag) {
        NoteUtils.logInfo(tag, "Record Element filePath:" + file.getAbsolutePath());
    }
}
