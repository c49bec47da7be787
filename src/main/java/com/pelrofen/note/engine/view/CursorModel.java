/*
 * Keeps a cursor rectangle and a line rectangle. moveTo positions the cursor and notifies
 * observers with PatchType.FIRST_NULL, while the getters return copies, so callers cannot change
 * the stored rectangles.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

import java.util.Observable;

import com.pelrofen.note.engine.NoteUtils;

public final class CursorModel extends Observable {
	private RectF rect = new RectF();
	private RectF lineRect = new RectF();
	private int rectWidth;
	private int lineWidth;

	public RectF getRect() {
		return new RectF(rect);
	}

	public RectF getLineRect() {
		return new RectF(lineRect);
	}

	/**
	 * Keeps each left edge fixed and moves only the right edge, so the widths match rectWidth and
	 * lineWidth.
	 */
	private void fitSize() {
		if (rect.width() != (float) rectWidth)
			rect.right = rect.left + (float) rectWidth;
		if (lineRect.width() != (float) lineWidth)
			lineRect.right = lineRect.left + (float) lineWidth;
	}

	public void moveTo(int x, int y) {
		fitSize();
		rect.offsetTo(x, y);
		NoteUtils.logInfo("Cursor", "moveCursor x:" + x +
				" y:" + y);
		setChanged();
		notifyObservers(PatchType.FIRST_NULL);
	}
}
