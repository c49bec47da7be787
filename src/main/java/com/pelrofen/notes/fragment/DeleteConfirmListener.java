/*
 * Confirmation handler for a delete. When the whole note must go, it deletes either the stored
 * note or, for an unsaved note, its temp files and saved flag, dismisses the manage popup and
 * finishes the activity. Otherwise it posts a DeletePageRunnable for the chosen page to the
 * fragment's UI handler.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.NoteDatabase;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener clickListener;
    private final boolean deleteNote;
    private final int pageIndex;

    DeleteConfirmListener(DeleteClickListener clickListener, boolean deleteNote, int pageIndex) {
        this.clickListener = clickListener;
        this.deleteNote = deleteNote;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommonUtil.logInfo("EditNoteFragment", "delete page");

        if (deleteNote) {
            // A noteId above 0 is deleted through NoteDatabase; 0 or less only clears the
            // fragment's temporary files and saved flag.
            if (clickListener.fragment.noteId > 0L) {
                NoteDatabase.deleteNote(clickListener.fragment.activity, clickListener.fragment.noteId);
            } else {
                clickListener.fragment.deleteTmpFiles();
                clickListener.fragment.clearSavedFlag();
            }
            // The popup is dismissed before the activity finishes, so it is not left attached to a
            // finished window.
            if (clickListener.fragment.managePopup != null) {
                clickListener.fragment.managePopup.dismiss();
            }
            clickListener.fragment.activity.finish();
        } else {
            // The page removal is posted to uiHandler and is not done inside the dialog callback.
            clickListener.fragment.uiHandler.post(new DeletePageRunnable(DeleteConfirmListener.this, pageIndex));
        }
    }
}
