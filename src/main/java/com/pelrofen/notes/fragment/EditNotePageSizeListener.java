/*
 * Works out the on-screen page size the first time the view reports a usable size, then queues the
 * scaling task on the load thread. Nothing happens until the fragment is ready. Once a positive
 * size is stored, pageLoaded skips the sizing on later calls, but the scaling task is still queued
 * on each call.
 */
package com.pelrofen.notes.fragment;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.note.engine.view.SizeCallback;

class EditNotePageSizeListener implements SizeCallback {
    final EditNoteFragment fragment;

    EditNotePageSizeListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        if (!fragment.ready) {
            return;
        }
        if (!fragment.pageLoaded) {
            // Scanner bitmaps are fitted with width and height swapped. A 1000x2000 bitmap in a
            // 1500x1200 view gives scales 0.75 and 1.2, so the scale is 0.75 and the page is
            // 1500x750.
            if (fragment.fromScanner) {
                float scaleX = 1.0f * width / fragment.bitmapHeight;
                float scaleY = 1.0f * height / fragment.bitmapWidth;
                fragment.scale = Math.min(scaleX, scaleY);
                fragment.pageWidth = (int) (fragment.bitmapHeight * fragment.scale);
                fragment.pageHeight = (int) (fragment.bitmapWidth * fragment.scale);
            } else if (DeviceUtils.isTablet(fragment.activity)) {
                fragment.pageWidth = fragment.activity.getResources().getDimensionPixelSize(
                        R.dimen.note_page_width);
                fragment.pageHeight = fragment.activity.getResources().getDimensionPixelSize(
                        R.dimen.note_page_height);
                fragment.toolbarPanel.setSize(fragment.pageWidth, fragment.pageHeight);
            } else {
                // the page size must be less than its parent
                fragment.pageWidth = (int) (height * 0.75f);
                // Keeps a 3:4 ratio. A 1080x1920 view first gives a width of 1440, which is too
                // wide, so the page becomes 1080x1440.
                if (fragment.pageWidth <= width) {
                    fragment.pageHeight = height;
                } else {
                    fragment.pageWidth = width;
                    fragment.pageHeight = (int) (width / 0.75f);
                }
            }
            CommonUtil.logDebug("EditNoteFragment",
                    "init page size:" + fragment.pageWidth + "," + fragment.pageHeight);
            // A zero or negative size leaves pageLoaded false and returns without queuing, so the
            // next size change tries again.
            if (fragment.pageWidth <= 0 || fragment.pageHeight <= 0) {
                return;
            } else {
                fragment.pageLoaded = true;
            }
        }
        fragment.runOnLoadThread(new EditNoteScaleRunnable(this));
    }
}
