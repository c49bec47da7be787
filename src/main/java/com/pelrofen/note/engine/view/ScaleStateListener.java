/*
 * Tracks scale progress for the group. State 0 marks scaling, which pauses line tracking on
 * ink-down. State 2 restores the line number saved at the last ink-down, computes its bounds and
 * clears scaling. The draw view is refreshed for every state.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.LineCalculator;

/** 
 * 缩放后线的状态判断
 */
class ScaleStateListener implements ProgressCallback {

	final DrawViewGroup group;

	ScaleStateListener(DrawViewGroup group) {
		super();
		this.group = group;
	}

	@Override
	public void onProgress(int state) {
		switch (state) {
		case 0:
			group.scaling = true;
			break;
		case 1:
			break;
		case 2:
			RectF rectf = new RectF();
			group.currentLineNum = group.pastLineNum;
			NoteUtils.logInfo("DrawViewGroup", "setOnScaleListener() mPastLineNum:" + group.pastLineNum);
			LineCalculator.setLineBounds(group.pastLineNum, group.screenInfo.getRealScreenHeight(),
					(int) group.screenInfo.getRealScreenWidth(),
					MatrixManager.getInstance().getMatrix(), rectf);
			group.scaling = false;
			break;
		default:

		}
		group.drawView.refresh();
	}
}
