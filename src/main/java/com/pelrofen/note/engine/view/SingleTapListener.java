/*
 * A single tap inside the selection rect is reported as handled. If the view is not moving and has
 * an edit listener, the rect, text paint and element also go to the edit helper before the
 * listener is closed, so the element must then be a TextElement.
 */
package com.pelrofen.note.engine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.note.engine.element.TextElement;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

	final ElementSelectView view1;

	SingleTapListener(ElementSelectView elementselectview) {
		super();
		view1 = elementselectview;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionevent) {
		boolean flag = view1.selectRect.contains(motionevent.getX(), motionevent.getY());
		if (!view1.moving && flag && view1.editListener != null) {
			view1.textEditHelper.setRect(view1.selectRect);
			view1.textEditHelper.setPaint(view1.textView.getPaint());
			view1.textEditHelper.setItem((TextElement) view1.element);
			view1.editListener.close();
		}
		return flag;
	}
}
