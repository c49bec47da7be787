/*
 * Maps the bar's progress linearly onto the control's text size range. The result is shown in the
 * size indicator and passed to the control's listener when one is set.
 */
package com.pelrofen.view;

import android.widget.SeekBar;

/**
 * The size bar of the text control: 0 to 100 spans the smallest to the largest text size.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CustomTextControl control;

    SeekBarListener(CustomTextControl control) {
        this.control = control;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Multiplies before dividing. With min 10 and max 50, progress 50 gives 10 + 50 * 40 / 100
        // = 30.
        control.textSize = control.minTextSize + progress * (control.maxTextSize - control.minTextSize) / 100;
        control.sizeIndicator.setText("" + control.textSize);
        if (control.listener != null) {
            control.listener.setTextSize(control.textSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
