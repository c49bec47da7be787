/*
 * Holds the text style chosen for the editor (size, color, line spacing, size range and gravity)
 * in public fields that TextEditor reads, and keeps its own position as layout margins set by
 * TextEditor.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TextEditorControl extends LinearLayout {	
	
	public int textSize;
	public int textColor;
	public int lineSpacing;
	public int minTextSize;
	public int maxTextSize;
	public int gravity;
	
	public TextStyleCallback listener;
	
	public TextEditorControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
	
	}
	
	//control's top-left position
	public void setPosition(int x, int y) {
		// Only the margins change; the new position takes effect on the parent's next layout pass.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
	}
	
	public void setListener(TextStyleCallback listener) {
		this.listener = listener;
	}
	
	public void setColor(int color) {
		// The value is stored before it is shown as the checked colour.
		this.textColor = color;
		setCheckedColor(color);
	}

	/** Shows the colour as the checked one, in a control that offers colours. */
	public void setCheckedColor(int color) {
	}
	
	public void setSize(int size) {
		this.textSize = size;
	}
	
	public void setGravity(int gravity) {
		
	}
	
	public void setDrawingEnabled(boolean enabled) {
		
	}
}
