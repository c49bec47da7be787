/*
 * Saves a dirty page to its temporary files, marks the fragment's cached bitmaps for that page
 * stale, and posts a page-adapter refresh to the UI thread. The page is closed afterwards whether
 * or not it was dirty.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.document.Page;

class SaveTmpFilesRunnable implements Runnable {

    final EditNoteFragment fragment;
    private final Page note;

    SaveTmpFilesRunnable(EditNoteFragment fragment, Page note) {
        this.fragment = fragment;
        this.note = note;
    }

    @Override
    public void run() {
        if (note.isDirty()) {
            try {
                note.saveToTmpFiles(true);
            } catch (Exception e) {
                // A failed save is only logged, and the bitmaps are still marked and the adapter
                // still refreshed.
                CommonUtil.logWarn("EditNoteFragment", "saveToTmpFiles error: " + e.getMessage());
            }
            fragment.markPageBitmapsDirty(note);
            fragment.uiHandler.post(new NotifyAdapterRunnable(SaveTmpFilesRunnable.this));
        }
        note.close();
    }
}
