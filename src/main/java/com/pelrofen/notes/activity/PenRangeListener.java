/*
 * When pen width ranges change, refreshes NoteActivity's stroke preview from the edit fragment's
 * pen settings. The range bounds come from PenType as in selectPen, and the current pen's width
 * becomes the progress value. Nothing happens while there is no edit fragment or no preview.
 */
package com.pelrofen.notes.activity;

import com.zenlarel.digitalink.core.PenType;
import com.pelrofen.notes.fragment.PenSettings;

class PenRangeListener implements PenType.OnPenRangeChangeListener {
    final NoteActivity activity;

    PenRangeListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPenRangeChanged() {
        if (activity.editNoteFragment != null && activity.strokePreview != null) {
            PenSettings penSettings = activity.editNoteFragment.getPenSettings();
            float[] output = new float[2];
            PenType.getPenWidthRange(penSettings.penType, output);
            activity.strokePreview.setMinWidth((int) output[1]);
            activity.strokePreview.setStrokeWidth((int) output[0]);
            activity.strokePreview.setProgressValue(penSettings.getCurrentPen().width);
        }
    }
}
