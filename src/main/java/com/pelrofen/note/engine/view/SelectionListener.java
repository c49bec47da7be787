/*
 * Callback for an element's selection being shown or hidden, and for a plain hide.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.element.DrawElement;

public interface SelectionListener {
	void onVisibilityChanged(boolean b, DrawElement drawelement);

	void onHide();
}
