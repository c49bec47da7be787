/*
 * Handles region changes from the select view's frame. Action 3 only refreshes the dismiss
 * listener. Action 0 records the starting rect and angle, action 1 resizes the selection in select
 * mode 1, and action 2 records an undoable SelectAction from start to end and applies it. For
 * every action except 3, it also reports the frame, the angle and the rotated bounds to the select
 * change listener.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.SelectAction;
import com.pelrofen.note.engine.element.RotatableRegion;

class SelectChangeListener implements RegionChangeCallback {

	final ElementSelectView view;

	SelectChangeListener(ElementSelectView elementselectview) {
		super();
		view = elementselectview;
	}

	@Override
	public void onRegionChanged(int left, int top, int width, int height, float degree, int action) {
		if (action == 3) {
			if (view.dismissListener != null) {
				view.dismissListener.refresh();
			}
		} else {

			RectF rectf = new RectF(left, top, left + width, top + height);
			if (action == 2) { // 变换结束的时候
				NoteUtils.logInfo("ElementSelectView", "Select Change");
				// Uses the start rect and angle saved by the action-0 call, so undo can return to
				// them.
				view.actionHistory.putAction(new SelectAction(view, view.startRect, rectf, view.startDegree, degree));
				view.applySelection(rectf, degree);
			} else if (action == 0) { // 0 开始变换 1 变换过程 2 变换结束
				view.startDegree = degree; // 原始角度
				view.startRect = rectf; // 原始大小
				// selectLeft takes the current selection rect's left, not the reported left.
				view.selectLeft = (int) view.selectRect.left;
			}

			if (action == 1) {
				if (view.selectMode == 1) {
					view.setSelectSize(width, height);
					view.selectLeft = left;
				}
			}
			
			if (view.selectChangeListener != null) {
				view.selectFrame.set(left, top, left + width, top + height);
				// The region is created once and reused afterwards. Its bounds are the
				// axis-aligned box around the frame rotated about its center; for example, a 100
				// by 50 frame at 90 degrees gives 50 by 100 around the same center.
				if (view.rotatableRegion == null) {
					view.rotatableRegion = new RotatableRegion(view.selectFrame);
				} else {
					view.rotatableRegion.setFromRect(view.selectFrame);
				}
				view.rotatableRegion.rotate(degree, view.selectFrame.centerX(), view.selectFrame.centerY());
				view.rotatableRegion.getBounds(view.outSelectRect);
				NoteUtils.logInfo("ElementSelectView", "mOutSelectRect:" + view.outSelectRect);
				view.selectChangeListener.onSelectChanged(view.selectFrame, degree, view.outSelectRect);
			}
		}
	}
}
