/*
 * Moves to the next line after a stroke. When moving is allowed and a touch on the top element
 * lands inside moveArea, lifting the finger posts NextLineTask 250 ms later, but only if more than
 * 1000 ms have passed since lastMoveTime. Every touch event first clears pending handler messages.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawList;

public class MoveableDrawView extends DrawView {
    int maxOffset;
    Matrix inverseMatrix = new Matrix();
    private boolean dragging;

    private boolean moveAllowed;
    RectF moveArea;
    private Handler handler = new Handler();
    long lastMoveTime;
    MoveCallback moveCallback;

    int touchStartY;

    public MoveableDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDocument(DrawList data) {
        super.loadDocument(data);
        Page page = elementList.getNoteCanvas();
        // Line height from the page's shading, truncated to int.
        maxOffset = (int) page.getShadingLineHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        transform.matrix.invert(inverseMatrix);
        // Posted runnables carry what 0, so this also drops a NextLineTask still waiting.
        handler.removeMessages(0);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = (int) event.getY();
        }
        NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() mMoveable:" + moveAllowed + " mMoveRect:" + moveArea);
        NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() event.getX():" + event.getX() + " event.getY():" + event.getY());
        if (moveAllowed) {
            // moveArea must be set whenever moving is allowed.
            if (topElementTouched && moveArea.contains(event.getX(), event.getY())) {
                NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() needMove");
                dragging = true;
            }
        }
        // dragging is cleared on UP whether or not the task is posted.
        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() Action_Up");
            dragging = false;
            if (System.currentTimeMillis() - lastMoveTime > 1000) {
                handler.postDelayed(new NextLineTask(this), 250);
            }
        }
        return ret;
    }
}
