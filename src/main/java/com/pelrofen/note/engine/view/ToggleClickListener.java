/*
 * Each click flips the group's panel view between visible and gone and stores true or false as its
 * tag to match; an invisible panel counts as hidden and becomes visible.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

	final DrawViewGroup group;

	ToggleClickListener(DrawViewGroup drawviewgroup) {
		super();
		group = drawviewgroup;
	}

	@Override
	public void onClick(View view) {
		if (group.panelView.getVisibility() != View.VISIBLE) {
			group.panelView.setVisibility(View.VISIBLE);
			group.panelView.setTag(Boolean.valueOf(true));
		} else {
			group.panelView.setVisibility(View.GONE);
			group.panelView.setTag(Boolean.valueOf(false));
		}
	}
}
