/*
 * Rebuilds the fragment's note engine from a note path, reads the title, and recovers the note id
 * from default shared preferences when the fragment has none. On failure, message 1007 is sent and
 * the activity is finished. On success, the fragment becomes the page change listener and the
 * action bar update is posted to the UI handler with the page index.
 */
package com.pelrofen.notes.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.NoteUtils2;

class EditNoteRestoreRunnable implements Runnable {
    final EditNoteFragment fragment;

    private final String notePath;
    private final int pageIndex;

    EditNoteRestoreRunnable(final EditNoteFragment fragment, final String notePath, final
            int pageIndex) {
        this.fragment = fragment;
        this.notePath = notePath;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        try {
            // The edit was left in the note's temporary store (NoteUtils2.closeNote).
            fragment.noteEngine = NoteUtils2.createNote(notePath);
            fragment.noteTitle = fragment.noteEngine.getTitle();
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(fragment.activity);
            // A saved id is taken only when the fragment's id is negative and note_saved is true.
            // A missing saved_note_id yields -1.
            if (fragment.noteId < 0 &&
                    sharedPreferences.getBoolean("note_saved", false)) {
                fragment.noteId = sharedPreferences.getLong("saved_note_id", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.uiHandler.obtainMessage(1007).sendToTarget();
            CommonUtil.logError("EditNoteFragment", "restore note failed:" + e.getMessage());
            fragment.activity.finish();
            return;
        }
        fragment.noteEngine.setPageChangeListener(fragment);
        fragment.uiHandler.post(new EditNoteActionBarRunnable(this, pageIndex));
    }
}
