/*
 * On a dialog click, reopens the last saved note. It reads the saved path, page number and note id
 * from preferences and starts NoteActivity with the RESTORE_NOTE action, which parseIntent handles
 * as edit mode.
 */
package com.pelrofen.notes.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class RestoreNoteListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final SharedPreferences preferences;

    RestoreNoteListener(MainActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String notePath = preferences.getString("saved_path", null);
        // A missing page or id reads as -1 and a missing path as null, and these values are passed
        // on unchanged.
        final int pageId = preferences.getInt("saved_page_num", -1);
        final long noteId = preferences.getLong("saved_note_id", -1);

        final Intent intent = new Intent(activity, NoteActivity.class);
        intent.setAction("com.pelrofen.note.RESTORE_NOTE");
        intent.putExtra("arg_page_id", pageId);
        intent.putExtra("arg_note_path", notePath);
        intent.putExtra("arg_note_id", noteId);
        activity.startActivity(intent);
    }
}
