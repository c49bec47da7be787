/*
 * Drives pinch zoom for the draw view. onScaleUpdate decides whether a pinch may start and reports
 * progress 0. onScaleBegin applies each scale step around the focus point, plus the focus drift,
 * to both the view matrix and the ink canvas, keeping the result inside the view's min and max
 * scale. onScaleEnd reports progress 2 and hands the rest of the cleanup to ScaleEndTask.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.pelrofen.note.engine.NoteUtils;

class ScaleListener extends ScaleGestureAdapter {

	final DrawView view;

	ScaleListener(DrawView drawview) {
		super();
		view = drawview;
	}

	@Override
	public boolean onScaleUpdate(ScaleDetector scaledetector) {
		boolean flag = false;
		// Accepted only while touch panning is on and no top element is dragged. onScaleEnd sets
		// that flag, so pinches are refused until ScaleEndTask clears it.
		if (view.touchPanEnabled && !view.topElementDragged) {
			flag = true;
		}else{
			flag = false;
		}
		if(flag){
			// Clearing peerSelecting makes the next onScaleBegin take the focus as its anchor, so
			// its first step has zero offset.
			view.peerSelecting = false;
		 	NoteUtils.logInfo("DrawView", "onScaleBegin!");
		 	if(view.touchListener != null)
		 		view.touchListener.onProgress(0);
			view.inkCanvas.scale(0, 1.0F, 0.0F, 0.0F);
			view.drawMode = 3;
			view.invalidate();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean onScaleBegin(ScaleDetector scaledetector) {
		int focusX = (int) scaledetector.getFocusX();
		int focusY = (int) scaledetector.getFocusY();
		float currentScale;
		float previousScale;
		if (!view.peerSelecting) {
			view.scrollX = focusX;
			view.scrollY = focusY;
			view.peerSelecting = true;
		}
		// The offset is how far the focus moved since the previous step; for example, a focus x of
		// 210 after 200 pans 10 px.
		view.pendingOffsetX = focusX - view.scrollX;
		view.pendingOffsetY = focusY - view.scrollY;
		view.scrollX = focusX;
		view.scrollY = focusY;
		float scaleFactor = scaledetector.getScaleFactor();
		NoteUtils.logInfo("DrawView", "scaleBegin:" + scaleFactor);
		currentScale = view.transform.scale;
		previousScale = view.pendingScale;
		// Factors within 0.01 of 1, or any factor while an element is dragged, leave the scale
		// unchanged.
		if (view.topElementDragged || Math.abs(scaleFactor - 1.0F) < 0.01F)
			scaleFactor = 1.0F;
		// When the focus moved on both axes, the dead zone widens to 0.02, so a pan with slight
		// pinch noise stays a pure pan.
		if (view.pendingOffsetX != 0 && view.pendingOffsetY != 0
				&& Math.abs(scaleFactor - 1.0F) < 0.02F) {
			scaleFactor = 1.0F;
		}
		float minScaleValue = view.minScale; //最小缩小值
		float aimMinScaleValue = currentScale * scaleFactor; //缩放后的目标比例
		// Targets within 0.01 of a limit snap onto it. For example, current 1.0, min 0.5 and
		// factor 0.4 give target 0.4, so the factor becomes 0.5/1.0 and lands exactly on the
		// minimum.
		if (aimMinScaleValue < minScaleValue + 0.01F) {
			scaleFactor = minScaleValue / currentScale;
			NoteUtils.logInfo("DrawView",
					"(desScaleDegree closed screenScaleValue) mScaleTmp:" +
					scaleFactor + " currentDegree:" + currentScale);
		} else {
			float maxScaleValue = view.maxScale; //最大放大值
			if (aimMinScaleValue  > maxScaleValue - 0.01F) {
				scaleFactor = maxScaleValue / currentScale;
			}
		}
		view.pendingScale = scaleFactor;
		Matrix matrix = view.transform.matrix;
		// Scales about the focus and then translates by the drift; the same two steps are repeated
		// on the ink canvas so both stay aligned.
		matrix.postScale(view.pendingScale, view.pendingScale, view.scrollX,
				view.scrollY);
		matrix.postTranslate(view.pendingOffsetX, view.pendingOffsetY);
		view.inkCanvas.scale(1, view.pendingScale, view.scrollX, view.scrollY);
		view.inkCanvas.translate(1, view.pendingOffsetX, view.pendingOffsetY);
		PointF pointf = view.constrainMatrix(matrix, true, true);
		if (view.topElementDragging && pointf.x > 0.0F) {
			view.forceTouch = true;
		}
		// The new absolute scale is the previous one times this step's factor.
		float newScale = currentScale * view.pendingScale;
		view.applyMatrix(matrix, newScale);
		// Progress 1 is reported only when this step actually changed the scale.
		if(view.touchListener != null && view.pendingScale != 1.0f){
			view.touchListener.onProgress(1);
		}
		
		view.refresh();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleDetector scaledetector) {
		if(view.touchListener != null)
			view.touchListener.onProgress(2);
		if (view.touchListenerField != null) {
			view.touchListenerField.onScaleFinish();
		}
		view.peerSelecting = false;
		view.touchReset = true;
		// Resets the factor so the next gesture starts from 1; the rest of the cleanup runs later
		// in ScaleEndTask.
		view.pendingScale = 1.0F;
		view.topElementDragged = true;
		view.workerHandler.post(new ScaleEndTask(this));
	}
}
