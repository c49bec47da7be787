/*
 * Static entry point that loads and saves notes through a single StorageFormat chosen with
 * setFormat, and builds folder paths under external storage named after that format. Load and save
 * calls forward to the format and absorb failures: loads log the error and return null, saves log
 * it and return. The path helpers read format.getFormatName(), so setFormat must run before any of
 * them, or a NullPointerException follows. getTmpDir and getPdfDir also create their folder.
 */
package com.pelrofen.note.engine.storage;

import android.os.Environment;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Document;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class NoteFileStore {
    /**
     * Computed once, when the class loads.
     */
    private static final String externalRoot = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private static StorageFormat format;

    public static void setFormat(StorageFormat f) {
        // Rejecting null here keeps the later forwarding calls from failing on a missing format.
        if (f == null) {
            throw new NullPointerException("format cannot be null");
        }
        format = f;
    }

    public static String getNoteDir(String name) {
        return getDataDir() + File.separator + name;
    }

    public static Document loadNote(String directory) {
        // Stays null when the load throws, for example when the document file is missing or its
        // JSON is malformed.
        Document doc = null;
        try {
            doc = format.loadFromFile(directory);
        } catch (Exception e) {
            NoteUtils.logWarn(e.getMessage());
        }
        return doc;
    }
    
    public static Document loadNoteFromTmp(String directory) {
        Document doc = null;
        try {
            doc = format.loadFromTmp(directory);
        } catch (Exception e) {
            NoteUtils.logWarn(e.getMessage());
        }
        return doc;
    }

    public static void saveNote(Document doc) {
        try {
            format.saveToFile(doc);
        } catch (Exception e) {
            NoteUtils.logWarn(e.getMessage());
        }
    }
    
    public static void saveTmpNote(Document doc) {
        try {
            format.saveToTmp(doc);
        } catch (Exception e) {
            NoteUtils.logWarn(e.getMessage());
        }
    }

    public static void updateMeta(String storePath, HashMap<String, Object> params){
        try {
            // Only JSONException is caught here; other exceptions, such as a ClassCastException
            // from a value of the wrong type, reach the caller.
            format.updateMeta(storePath,params);

        } catch (JSONException e) {
            NoteUtils.logWarn(e.getMessage());
        }
    }

    public static String getCacheDir(String noteName) {
        return getNoteDir(noteName) + File.separator + "/.cache";
    }
    
    public static String getDataDir() {
        // Example: with format name "InNote" this gives <external root>/InNote/.data, the same
        // folder as StandardFormat's dataRoot.
        return externalRoot + "/" + format.getFormatName() + "/.data";
    }

    public static String getResourceDir(String notePath) {
        return getNoteDir(notePath) + File.separator + "resource";
    }

    public static String getTmpDir() {
        String ret = externalRoot + "/" + format.getFormatName() + "/.tmp";
        NoteUtils.createDirectoryIfNotExists(ret);
        return ret;
    }

    public static String getPdfDir() {
        String ret = externalRoot + "/" + format.getFormatName() + "/pdf";
        NoteUtils.createDirectoryIfNotExists(ret);
        return ret;
    }

    public static String newTmpFilePath() {
        // The file name is the current time in milliseconds; no file is created here.
        return getTmpDir() + File.separator + System.currentTimeMillis();
    }

    public static File copyFile(File file) throws IOException{
        // The copy goes into the tmp folder under a name taken from the current time, is read in
        // 5120-byte chunks until read returns -1, and is returned as the new file.
        File outFile = new File(NoteFileStore.getTmpDir(), System.currentTimeMillis()+"");
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
        FileOutputStream writer = new FileOutputStream(outFile);
        byte[] bytes = new byte[5120];
        int count;
        while ((count = reader.read(bytes)) != -1) {
            writer.write(bytes, 0, count);
        }
        writer.flush();
        writer.close();
        reader.close();
        return outFile;
    }
}
