/*
 * Receives colors from the custom color picker and makes the custom indicator the active choice:
 * it tints the indicator icon, stores the color in the indicator's tag for
 * CustomColorClickListener, deselects the standard colors and applies the stroke color.
 */
package com.pelrofen.notes.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.view.ColorChangeListener;

class CustomColorListener implements ColorChangeListener {
	final PopupViewFactory factory;

	CustomColorListener(PopupViewFactory factory2) {
		super();
		this.factory = factory2;
	}

	@Override
	public void onColorChanged(int backColor, int frontColor) {
		CommonUtil.logInfo("NoteActivity", "color change custom:" + frontColor);
		AnalyticsHelper.trackEvent(factory.activity, "EditNoteFragment", "Setting Action", "EditNoteFragment Setting Custom PenColor",
				0L);
		ActionCodeRecorder.record(3208);
		LayerDrawable icon = (LayerDrawable) factory.activity.toolIcon.getDrawable();
		// mutate() gives the first layer its own state so the tint does not spread to other
		// drawables loaded from the same resource.
		icon.getDrawable(0).mutate().setColorFilter(frontColor, PorterDuff.Mode.SRC_ATOP);
		factory.activity.setProgressColor(frontColor);
		factory.activity.colorGroup.setCheckedId(-1);
		factory.activity.toolIcon.setSelected(true);
		factory.activity.toolIcon.setTag(frontColor);
		factory.activity.setStrokeColor(backColor, frontColor);
	}
}
