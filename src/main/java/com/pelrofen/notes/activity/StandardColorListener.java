/*
 * Applies a color chosen from the standard color group: it logs and records the choice, updates
 * the activity's progress color and stroke color, and deselects the custom color indicator.
 */
package com.pelrofen.notes.activity;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.view.ColorChangeListener;

final class StandardColorListener implements ColorChangeListener {
	final PopupViewFactory factory;

	StandardColorListener(PopupViewFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public void onColorChanged(int backColor, int frontColor) {
		CommonUtil.logInfo("NoteActivity", "color change group:" + frontColor);
		AnalyticsHelper.trackEvent(factory.activity, "EditNoteFragment", "Setting Action", "EditNoteFragment Setting Standard PenColor",
				0L);
		ActionCodeRecorder.record(3207);
		factory.activity.setProgressColor(frontColor);
		// Deselecting the indicator keeps only one color source shown as chosen, the reverse of
		// what CustomColorListener does.
		factory.activity.toolIcon.setSelected(false);
		factory.activity.setStrokeColor(backColor, frontColor);
	}
}
