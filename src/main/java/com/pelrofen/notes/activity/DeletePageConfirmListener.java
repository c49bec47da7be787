/*
 * Performs the confirmed page deletion through NoteDatabase, using the page id captured by
 * DeletePageClickListener and the owning activity's note id and path.
 */
package com.pelrofen.notes.activity;

import android.content.DialogInterface;

import com.pelrofen.audio.NoteDatabase;

class DeletePageConfirmListener implements DialogInterface.OnClickListener {

	final DeletePageClickListener parent;
	private final long pageId;

	DeletePageConfirmListener(DeletePageClickListener deletePageClickListener, long pageId) {
		super();
		this.parent = deletePageClickListener;
		this.pageId = pageId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is not checked, so any button this listener is registered on deletes
		// the page.
		NoteDatabase.deletePageAndFiles(parent.activity, parent.activity.noteId, parent.activity.notePath, this.pageId);
	}
}
