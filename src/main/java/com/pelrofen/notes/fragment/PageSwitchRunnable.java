/*
 * Runs later to have the owning listener's fragment preload pages, passing 1.
 */
package com.pelrofen.notes.fragment;

class PageSwitchRunnable implements Runnable {
    final EditNotePageEventListener owner;

    PageSwitchRunnable(EditNotePageEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.preloadPages(1);
    }
}
