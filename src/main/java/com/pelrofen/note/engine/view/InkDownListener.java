/*
 * Callback that receives the screen x and y where ink touches down.
 */
package com.pelrofen.note.engine.view;

public interface InkDownListener {
	void onInkDown(int x, int y);
}
