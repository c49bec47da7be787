/*
 * Prepares the page bitmaps once the size is known, but only while the fragment is not yet
 * initialized. It marks the fragment busy, sends message 1006, rotates a scanner bitmap if needed,
 * and then resizes the draw view's bitmaps to the page size.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.scanner.ScannerEngine;

class EditNoteScaleRunnable implements Runnable {
    final EditNotePageSizeListener listener;

    EditNoteScaleRunnable(final EditNotePageSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!listener.fragment.initialized) {
            listener.fragment.busy = true;
            listener.fragment.uiHandler.sendEmptyMessage(1006);
            // A successful rotation sets scannerBmpRotated, so later runs skip it. A negative
            // result leaves the flag false, so a later run tries again.
            if (listener.fragment.fromScanner && !listener.fragment.scannerBmpRotated &&
                    listener.fragment.scannerRotation > 0) {
                int result = ScannerEngine.scaleImage(
                        listener.fragment.scannerBitmapPath,
                        listener.fragment.scannerRotation,
                        1.0f, 100, null);
                boolean noError = (result >= 0);
                listener.fragment.scannerBmpRotated = noError;
                CommonUtil.logInfo("EditNoteFragment",
                        "rotate scanner bitmap:" + (noError ? "succeed" : "failed"));
            }
            listener.fragment.drawView.resizeBitmaps(listener.fragment.pageWidth,
                    listener.fragment.pageHeight);
        }
    }
}
