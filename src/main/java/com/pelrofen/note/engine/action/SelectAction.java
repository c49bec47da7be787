/*
 * Restores a selection view's rectangle and stored scale value to their before or after state,
 * then applies them to the selected element and redraws the view.
 */
package com.pelrofen.note.engine.action;

import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.view.ElementSelectView;

public class SelectAction implements Action {
    private ElementSelectView view;
    private RectF oldRect,newRect;
    private float oldScale,newScale;
    public SelectAction(ElementSelectView view, RectF oldRrc, RectF newRrc, 
            float oldScale, float newScale) {
        this.view = view;
        // The rects are copied, so later changes to the caller's rects leave these snapshots
        // unchanged.
        this.oldRect = new RectF(oldRrc);
        this.oldScale=oldScale;
        this.newRect = new RectF(newRrc);
        this.newScale=newScale;
    }

    @Override
    public boolean undo() {
    	NoteUtils.logInfo("SelectAction", "SelectAction undo:"+oldRect.toString());
        view.setRect(oldRect);
        // The stored scale value is passed to setRotationAround, with the rect's center as the
        // pivot.
        view.setRotationAround(oldScale, oldRect.centerX(), oldRect.centerY());
        applyRect(oldRect, oldScale);
        view.invalidate();
        return true;
    }

    @Override
    public boolean redo() {
    	NoteUtils.logInfo("SelectAction", "SelectAction redo:"+newRect.toString());
        view.setRect(newRect);
        view.setRotationAround(newScale, newRect.centerX(), newRect.centerY());
        applyRect(newRect, newScale);
        view.invalidate();
        return true;
    }
    
    private void applyRect(RectF rect, float sc) {
    	if (view.getSelectedElement() instanceof TextElement) {
    		// Text elements are also resized to the rect's size truncated to int before
    		// updateElement; for example, 120.7 × 40.2 becomes 120 × 40.
    		view.resizeElement((int)rect.width(), (int)rect.height());
    	}
    	view.updateElement(rect, sc);
    }   
}
