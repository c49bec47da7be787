/*
 * Moves a stroke-width preview along with the eraser popup's seek bar and passes each progress
 * value to the factory's activity through setTransparency. Starting and stopping a touch do
 * nothing.
 */
package com.pelrofen.notes.activity;

import android.widget.SeekBar;

import com.pelrofen.view.StrokeWidthPreview;

/** Eraser popup width bar: updates the preview and sends the width to the current fragment. */
class EraserWidthChangeListener implements SeekBar.OnSeekBarChangeListener {
	final PopupViewFactory factory;
	private final StrokeWidthPreview preview;

	EraserWidthChangeListener(PopupViewFactory factory, StrokeWidthPreview preview) {
		this.factory = factory;
		this.preview = preview;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The preview hears of every change, whether the user made it or code did.
		preview.onProgressChanged(seekBar, progress, fromUser);
		factory.activity.setTransparency(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
