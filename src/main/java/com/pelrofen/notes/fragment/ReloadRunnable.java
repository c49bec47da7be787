/*
 * Runnable that calls EditNoteFragment.beginRecord when it runs, so the call can be posted to a
 * handler.
 */
package com.pelrofen.notes.fragment;

class ReloadRunnable implements Runnable {

    final EditNoteFragment fragment;

    ReloadRunnable(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.beginRecord();
    }
}
