/*
 * Handles taps on the custom color indicator in the pen panel, reapplying the color last stored in
 * its tag and clearing the standard color choice.
 */
package com.pelrofen.notes.activity;

import android.graphics.Color;
import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

final class CustomColorClickListener implements View.OnClickListener {
	final PopupViewFactory factory;

	CustomColorClickListener(PopupViewFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public void onClick(View v) {
		AnalyticsHelper.trackEvent(factory.activity, "EditNoteFragment", "Setting Action", "EditNoteFragment Setting Custom PenColor",
				0L);
		ActionCodeRecorder.record(3208);
		// A tap on the already selected indicator only records analytics; the tag is set in
		// createPenView before this listener is attached, so the unboxing below has a value.
		if (!v.isSelected()) {
			int color = (Integer) v.getTag();
			factory.activity.colorGroup.setCheckedId(-1);
			v.setSelected(true);
			factory.activity.setProgressColor(color);
			factory.activity.setStrokeColor(Color.BLACK, color);
		}
	}
}
