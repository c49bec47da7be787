/*
 * Opens the fragment's current page, attaches the page observer to its draw list, and gives the
 * draw view a background before handing it the page. Touch on the draw view is blocked first, and
 * nothing here unblocks it.
 */
package com.pelrofen.notes.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.shading.Shading;

class EditNoteBackgroundRunnable implements Runnable {
    final EditNoteFragment fragment;

    EditNoteBackgroundRunnable(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawView.blockTouch();
        fragment.currentPage.open();
        fragment.currentPage.getDrawList().addObserver(fragment.pageObserver);
        final Shading shading;
        try {
            shading = fragment.currentPage.getShading();
            String imagePath = fragment.currentPage.getBackgroundImage();
            // A background image path is relative to the note directory. The bitmap is decoded at
            // half the page size, so a 1200x1600 page requests a 600x800 sample.
            if (imagePath != null) {
                String notePath = NoteFileStore.getNoteDir(fragment.noteEngine.getDirectory());
                imagePath = notePath + imagePath;
                fragment.drawView.setPageBackground(new BitmapDrawable(
                        fragment.activity.getResources(),
                        CommonUtil.decodeSampledBitmap(
                                imagePath,
                                fragment.pageWidth / 2,
                                fragment.pageHeight / 2)));
            } else if (shading.hasBackground()) {
                fragment.drawView.setPageBackground(shading.getDrawable());
            } else {
                fragment.drawView.setPageBackground(new ColorDrawable(shading.getColor()));
            }
            fragment.drawView.setPage(fragment.currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
