/*
 * On an ink-down at screen row y, computes the new current line number from y, the real screen
 * size, the global rect and the view matrix, and logs it with that line's rectangle; it does
 * nothing while the group is scaling.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.LineCalculator;

class InkDownHandler implements InkDownListener {

	final DrawViewGroup group;

	InkDownHandler(DrawViewGroup drawviewgroup) {
		super();
		group = drawviewgroup;
	}

	@Override
	public void onInkDown(int x, int y) {
		if (!group.scaling) {
			RectF rectf = new RectF();
			// Saved before being overwritten, because the scale-end handler restores
			// currentLineNum from pastLineNum.
			group.pastLineNum = group.currentLineNum;
			NoteUtils.logInfo("DrawViewGroup", "OnInkDownListener() y:" + y);
			LineCalculator.setLineRect(y, group.screenInfo.getRealScreenHeight(), group.screenInfo.getGlobalRect(),
					(int) group.screenInfo.getRealScreenWidth(),
					MatrixManager.getInstance().getMatrix(), rectf);
			group.currentLineNum = LineCalculator.calcMinLineNum(y, group.screenInfo.getGlobalRect(),
					group.screenInfo.getRealScreenHeight(), (int) group.screenInfo.getRealScreenWidth(),
					MatrixManager.getInstance().getMatrix());
			NoteUtils.logInfo("DrawViewGroup", "OnInkDownListener() mCurrentLineNum:" + group.currentLineNum);
			NoteUtils.logInfo("DrawViewGroup", "top:" + (int)rectf.top + " height:" + (int)(rectf.bottom - rectf.top));
		}
	}
}
