/*
 * Static helpers that pass note load, create, metadata update, save and close calls straight to
 * NoteFileStore. They also attach a record file to a page and read pen width limits from a tool
 * manager's first factory.
 */
package com.pelrofen.note.engine;

import com.zenlarel.digitalink.core.PenType;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.RecordElement;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.storage.NoteFileStore;

import java.io.File;
import java.util.HashMap;

public class NoteUtils2 {
    public static Document loadNote(String file) {
        return NoteFileStore.loadNote(file);
    }

    /**
     * A new note is built through loadNoteFromTmp rather than loadNote.
     */
    public static Document createNote(String file) {
        return NoteFileStore.loadNoteFromTmp(file);
    }

    public static void putNoteParams(String file, HashMap<String, Object> map) {
        NoteFileStore.updateMeta(file, map);
    }

    public static void saveNote(Document note) {
        NoteFileStore.saveNote(note);
    }

    /**
     * Closing writes the note through saveTmpNote, and any IO or XML parse exception from it
     * reaches the caller.
     */
    public static void closeNote(Document note)
            throws java.io.IOException, org.xmlpull.v1.XmlPullParserException {
        NoteFileStore.saveTmpNote(note);
    }

    public static void addRecord(Page page, String filePath) {
        // The path is wrapped as a File; nothing is moved until the element is written.
        page.addAttachment(new RecordElement(new File(filePath)));
    }

    /**
     * Fills arr through PenType.getPenWidthRange for the pen type of factory 0, which must be a
     * PenTool; returns false and leaves arr untouched when toolManager is null.
     */
    public static boolean getPenWidthRange(float[] arr, ToolManager toolManager) {
        if (toolManager != null) {
            PenType.getPenWidthRange(((PenTool) toolManager.getFactory(0)).getPenType(), arr);
            return true;
        } else {
            return false;
        }
    }
}
