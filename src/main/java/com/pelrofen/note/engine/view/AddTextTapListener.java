/*
 * Handles a tap that should open the text editor. It records the tap for analytics and maps the
 * touch point from screen pixels to page coordinates. It then hands a ShowTextEditorTask for that
 * page point to the draw view's restoreScale.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

/**
 * 文字点击监听器，用作点击空白处显示键盘
 */
class AddTextTapListener implements ElementTouchListener {

    AddTextTapListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onElementTouch(MotionEvent event, DrawElement element) {

        AnalyticsHelper.trackEvent(that.getContext(), "EditNoteFragment", "Click Action",
                "EditNoteFragment Click Add Text", 0L);
        ActionCodeRecorder.record(3218);
        // The inverse matrix turns screen coordinates into page coordinates, and mapPoints
        // overwrites dst in place with the mapped x and y.
        Matrix m1 = MatrixManager.getInstance().getInverseMatrix();
        float[] dst = new float[] { event.getX(), event.getY() };
        m1.mapPoints(dst);

        float x = dst[0];
        float y = dst[1];
        // The task's constructor takes y before x, so the order here matches its parameters.
        ShowTextEditorTask runnable = new ShowTextEditorTask(AddTextTapListener.this,y,x);
        that.drawView.restoreScale(runnable, false);
    }
}
