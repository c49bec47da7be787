/*
 * Opens the text editor at a page point when restoreScale runs it. It resets the editor, gives it
 * a rect of the editor's minimum width at that point, shows it and raises the keyboard.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.view.View;

import com.pelrofen.note.engine.NoteUtils;

class ShowTextEditorTask implements Runnable{
    private final float pointX;
    private final float pointY;

    ShowTextEditorTask(AddTextTapListener addTextTapListener,float pY,float pX) {
        this.that = addTextTapListener;
        pointY = pY;
        pointX = pX;
    }

    final AddTextTapListener that;

    @Override
    public void run() {
        that.that.textEditView.reset();
        float realY = pointY;
        // With moving enabled, the rect's top uses the y returned by snapToLine instead of the raw
        // point.
        if (that.that.drawView.moveEnabled) {
            realY = that.that.drawView.snapToLine(pointY);
        }
        RectF bounds1 = new RectF(pointX, realY, pointX
                + that.that.textEditView.minWidth, pointY + 10);
        that.that.textEditView.setRect(bounds1);
        that.that.textEditView.setVisibility(View.VISIBLE);
        NoteUtils.showKeyboard(that.that.getContext(), that.that.textEditView.getEditText());
    }
}
