/*
 * Reacts to a new scale matrix by refreshing the group's select view and having LineCalculator
 * compute the current line's bounds under that matrix into a local rectangle. The finish callback
 * does nothing.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.LineCalculator;

class MatrixChangeListener implements MatrixActionCallback {

	final DrawViewGroup group;

	MatrixChangeListener(DrawViewGroup drawviewgroup) {
		super();
		group = drawviewgroup;
	}

	@Override
	public void applyScaleMatrix(Matrix matrix, float scale) {
		RectF rect = new RectF();
		NoteUtils.logInfo("DrawViewGroup", "OnMatrixChangeListener() mCurrentLineNum:" + group.currentLineNum);
		group.selectView.refresh();
		LineCalculator.setLineBounds(group.currentLineNum, group.screenInfo.getRealScreenHeight(),
				(int) group.screenInfo.getRealScreenWidth(),
				matrix, rect);
	}

	@Override
	public void onFinish() {
	}
}
