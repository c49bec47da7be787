package com.pelrofen.notes.activity;

import android.view.ViewGroup;

import com.pelrofen.view.util.ToolbarController;

/**
 * Receives toolbar actions and popup show and hide events for the current fragment.
 */
public interface PopupController {
	void notifyAction(int action, Object extra, ViewGroup rootView);

	void attachListener(ViewGroup container, ToolbarController toolbar);

	boolean isOpen();
	/** Handles the back key; false leaves it to the activity. */
	boolean onBackPressed();
}
