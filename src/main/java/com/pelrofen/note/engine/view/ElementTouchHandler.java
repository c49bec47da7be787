/*
 * Handles a touch on a drawn element, acting only on text elements. It builds a box at the touch
 * point sized like the group's text container and gives it to the element. It then opens the
 * select view on that box in editable mode, with an empty edit field.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.TextElement;

/**
 * 响应文本的标框点击
 */
class ElementTouchHandler implements ElementTouchListener {

	final DrawViewGroup group;

	ElementTouchHandler(DrawViewGroup drawviewgroup) {
		super();
		group = drawviewgroup;
	}

	@Override
	public void onElementTouch(MotionEvent motionevent,
			DrawElement drawelement) {
		int x = (int) motionevent.getX();
		int y = (int) motionevent.getY();
		if (drawelement instanceof TextElement) {
			RectF rectf = new RectF(x, y, x + group.textContainer.getWidth(), y + group.textContainer.getHeight());
			// The box starts in screen pixels, and the inverse matrix undoes the current view
			// transform before the element stores it.
			MatrixManager.getInstance().getInverseMatrix().mapRect(rectf);
			drawelement.setRectF(rectf);
			group.editText.setText("");
			group.selectView.selectElement(drawelement);
			group.selectView.setRect(rectf);
			group.selectView.setEditable(true);
			group.selectView.setVisibility(View.VISIBLE);
		}
	}
}
