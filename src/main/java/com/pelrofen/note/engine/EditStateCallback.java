package com.pelrofen.note.engine;

import android.content.Intent;
import android.view.View;

/**
 * Asks for a picture to place on the page; it comes back to onActivityResult as request 1.
 */
class EditStateCallback implements View.OnClickListener {
    final NoteActivity activity;

    EditStateCallback(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image type may be picked.
        intent.setType("image/*");
        // onActivityResult tells this result apart by request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
