/*
 * Posted to the UI thread by SaveTmpFilesRunnable; it refreshes the fragment's page adapter and
 * skips the refresh when the adapter is null.
 */
package com.pelrofen.notes.fragment;

class NotifyAdapterRunnable implements Runnable {

    final SaveTmpFilesRunnable parent;

    NotifyAdapterRunnable(SaveTmpFilesRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.fragment.pageAdapter != null) {
            parent.fragment.pageAdapter.notifyDataSetChanged();
        }
    }
}
