/*
 * Callback that receives a touch event together with the drawn element it landed on.
 */
package com.pelrofen.note.engine.view;

import android.view.MotionEvent;

import com.pelrofen.note.engine.element.DrawElement;

public interface ElementTouchListener {
	void onElementTouch(MotionEvent motionevent, DrawElement drawelement);
}
