/*
 * Default ScaleGestureListener that does nothing: begin returns false and update returns true, so
 * a subclass overrides only the callbacks it needs.
 */
package com.pelrofen.note.engine.view;

public class ScaleGestureAdapter implements ScaleGestureListener {

	@Override
	public boolean onScaleBegin(ScaleDetector detector) {
		return false;
	}

	@Override
	public boolean onScaleUpdate(ScaleDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleDetector detector) {
	}

}
