/*
 * Calls the fragment's page preloading with the stored page plus one, so page 3 passes 4.
 */
package com.pelrofen.notes.fragment;

class EditNotePageRunnable implements Runnable {
    final EditNoteFragment fragment;

    private final int page;

    EditNotePageRunnable(final EditNoteFragment fragment, final int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        fragment.preloadPages(page + 1);
    }
}
