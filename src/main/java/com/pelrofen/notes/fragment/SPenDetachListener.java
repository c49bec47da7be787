/*
 * Reacts to the S Pen being pulled out or put back by showing or hiding the pen tools. It does
 * this through the toolbar panel's line-writing mode when a toolbar panel exists, and through the
 * draw view otherwise.
 */
package com.pelrofen.notes.fragment;

import com.samsung.spensdk.applistener.SPenDetachmentListener;

class SPenDetachListener implements SPenDetachmentListener {

    final EditNoteFragment fragment;

    SPenDetachListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSPenDetached(boolean detached) {
        // Events are ignored while the fragment is busy or has no engine or current page, since
        // the tools then have no page to act on.
        if (fragment.busy || fragment.noteEngine == null || fragment.currentPage == null) {
            return;
        }
        if (detached) {
            if (fragment.toolbarPanel == null) {
                fragment.drawView.showPenTools();
            } else {
                fragment.toolbarPanel.enterLineWriting();
            }
        } else {
            if (fragment.toolbarPanel == null) {
                fragment.drawView.hidePenTools();
            } else {
                fragment.toolbarPanel.exitLineWriting();
            }
        }
    }

}
