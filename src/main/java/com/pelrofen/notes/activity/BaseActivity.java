package com.pelrofen.notes.activity;

import android.os.Bundle;

import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.note.engine.NoteUtils;

/**
 * The base of the note screens: like the engine's activities, it ends at once when the mark has
 * expired.
 */
public class BaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() does not end onCreate, so a subclass's own onCreate code still runs after this
        // returns.
        super.onCreate(savedInstanceState);
        if (NoteUtils.isMarkExpired(this, "note")) {
            finish();
        }
    }
}
