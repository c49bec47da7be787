package com.pelrofen.note.engine;

import android.graphics.Color;
import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

/**
 * @ClassName: com.pelrofen.note.engine.PenSettingClickListener.java
 * @Description: Sets the pen parameters and switches to EDIT mode.
 */
class PenSettingClickListener implements View.OnClickListener {
	final NoteActivity activity;

	PenSettingClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Fixed pen settings: opaque blue at width 20. The 4 is the pen type.
		activity.drawView.getFitScale().configure(4, Color.BLUE, 20.0f, 255);
		activity.drawView.setEditMode(DrawState.EDIT);
	}
}
