/*
 * Imports the scanner file into the fragment's current page at the computed scale. It then posts a
 * runnable that selects page 0. A JSON error is logged and the activity is finished without
 * posting.
 */
package com.pelrofen.notes.fragment;

import org.json.JSONException;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.scanner.ScannerImporter;

class EditNoteScanRunnable implements Runnable {
    final EditNoteFragment fragment;

    EditNoteScanRunnable(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            ScannerImporter.importToPage(
                    fragment.currentPage, fragment.scannerFilePath, fragment.scale);
        } catch (JSONException e) {
            CommonUtil.logError("EditNoteFragment", e.getMessage());
            fragment.activity.finish();
            return;
        }
        fragment.uiHandler.post(new EditNoteScanDoneRunnable(this));
    }
}
