/*
 * Saves the document's files through NoteUtils2, then inserts a new note row when noteId is -1 or
 * otherwise updates the existing row, returning that call's URI. A failed file save is only
 * printed, and the database step still runs.
 */
package com.pelrofen.audio;

import android.content.Context;
import android.net.Uri;

import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.document.Document;

public class NoteSaver {
    public static Uri saveNote(Context context, Document doc, long noteId) {
	try {
	    NoteUtils2.saveNote(doc);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (noteId == -1L) {
	    CommonUtil.logInfo("NoteHelper","save new note");
	    return NoteDatabase.insertNote(context, doc);
	} else {
	    return NoteDatabase.updateNote(context, doc, noteId);
	}
    }
}
