package com.pelrofen.notes.fragment;

import android.net.Uri;

import com.pelrofen.audio.NoteSaver;

/** 
 * The insert new note task.
 */
class InsertNoteTask implements Runnable {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
    /** The message sent once the note is saved. */
	private final int pageIndex;

	/** 
	 * The constructor.
	 * @param editNoteFragment The fragment.
	 * @param index The message sent once the note is saved.
	 */
	InsertNoteTask(final EditNoteFragment editNoteFragment, final int index) {
		fragment = editNoteFragment;
		pageIndex = index;
	}

	@Override
	public void run() {
		final Uri uri = NoteSaver.saveNote(fragment.activity, fragment.noteEngine, fragment.noteId);
		// A new note gets its id from the returned uri, so later saves update that row instead of
		// inserting again.
		fragment.noteId = Long.parseLong(uri.getLastPathSegment());
		fragment.markNoteBitmapsDirty(fragment.noteEngine);
		fragment.uiHandler.obtainMessage(1008).sendToTarget();
		// The constructor argument is the message sent here, not an index into the pages.
		fragment.uiHandler.obtainMessage(pageIndex).sendToTarget();
	}

}
