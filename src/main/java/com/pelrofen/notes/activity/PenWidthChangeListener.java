package com.pelrofen.notes.activity;

import android.widget.SeekBar;

/** Pen popup width bar: each new width goes to the current fragment. */
class PenWidthChangeListener implements SeekBar.OnSeekBarChangeListener {
	final PopupViewFactory factory;

	PenWidthChangeListener(PopupViewFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Called on every change, from the user or from code, so each intermediate value reaches
		// setStrokeWidth unscaled.
		factory.activity.setStrokeWidth(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
