/*
 * Callback that receives a rectangle as left, top, width and height.
 */
package com.pelrofen.note.engine.view;

public interface RectChangeListener {
	void onRectChanged(int l, int t, int w, int h);
}
