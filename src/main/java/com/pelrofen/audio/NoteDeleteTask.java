/*
 * Deletes a set of notes off the calling thread. One query over the ids collects each note's
 * directory, and the file of any flagged note is removed while rows are read. The row deletions
 * then run as a single provider batch, and the note directories are removed last. A batch failure
 * is only printed, and the directories are still deleted afterwards.
 */
package com.pelrofen.audio;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.notes.provider.NotesTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class NoteDeleteTask implements Runnable {
    private final Context context;
    private final List ids;

    NoteDeleteTask(Context context, List noteIds) {
	this.context = context;
	ids = noteIds;
    }
    @Override
    public void run() {
	if (context != null && ids != null && ids.size() >= 1) {
	    ArrayList<String> notePaths = null;
	    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	    Cursor cursor = NoteDatabase.queryNotes(context, ids, new String[] { "_id",
		    "_data", "other_4",
		    "other_3" });
	    if (cursor != null) {
		if (cursor.moveToFirst()) {
		    notePaths = new ArrayList<String>();
		    do {
			notePaths.add(cursor.getString(1));
			long noteId = cursor.getLong(0);
			long flag = cursor.getLong(2);
			// A positive other_4 marks a note whose other_3 file is removed here, before its row
			// is deleted.
			if (flag > 0) {
			    File file = new File(cursor.getString(3));
			    file.delete();
			}
			operations.add(ContentProviderOperation.newDelete(
				ContentUris.withAppendedId(NotesTable.notesUri, noteId)).build());
		    } while (cursor.moveToNext());
		}
		cursor.close();
	    }
	    try {
		// Every row delete goes to the provider in one applyBatch call instead of one delete per
		// note.
		context.getContentResolver().applyBatch(
			"com.pelrofen.provider.Note",
			operations);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	    // delete files
	    if (notePaths != null) {
		// Directories come from the rows the query returned, so ids that matched no row leave
		// nothing to remove.
		for (String notePath : notePaths) {
		    CommonUtil.deleteDir(NoteFileStore
			    .getNoteDir(notePath));
		}
	    }
	}
    }
}
