/*
 * Dialog button listener that keeps the AboutDialogFragment it was built with; its click handler
 * runs no code.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

class AboutDismissListener implements DialogInterface.OnClickListener {

    final AboutDialogFragment fragment;

    AboutDismissListener(AboutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
