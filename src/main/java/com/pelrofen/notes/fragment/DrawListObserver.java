package com.pelrofen.notes.fragment;

import android.graphics.RectF;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;

import java.util.Observable;
import java.util.Observer;

/** 
 * The draw list observer that collects the centers of the view and of the
 * unselected picture and text elements for the element select view. 
 */
class DrawListObserver implements Observer {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/**
	 * The constructor. 
	 * @param editNoteFragment The edit note fragment.
	 */
	DrawListObserver(final EditNoteFragment editNoteFragment) {
		fragment = editNoteFragment;
	}

	@Override
	public void update(final Observable observable, final Object data) {
		CommonUtil.logInfo("EditNoteFragment", "DrawList update");
		// The list is rebuilt on every change; the view center comes first, then the picture and
		// text elements in drawing order.
		fragment.elementSelectView.clearAdsorbs();
		final RectF bounds = fragment.drawView.getPageRect();
		final float centerX = bounds.centerX();
		final float centerY = bounds.centerY();
		fragment.elementSelectView.addAdsorbX(centerX);
		fragment.elementSelectView.addAdsorbY(centerY);

		for (final DrawElement element : fragment.currentPage.getDrawList().getElements()) {
			// Selected elements are left out, so an element being moved gives no point to itself.
			if (!(element instanceof PictureElement) && !(element instanceof TextElement) || element.isSelected()) {
				continue;
			}
			final float x = element.getRectF().centerX();
			final float y = element.getRectF().centerY();
			fragment.elementSelectView.addAdsorbX(x);
			fragment.elementSelectView.addAdsorbY(y);
		}
	}

}
