/*
 * Turns single taps and long presses on the draw view into element selection; onScroll, onFling
 * and onDown report false, and onShowPress does nothing. While something is selected, a tap
 * selects the element under it or clears the selection. With the text tool active and nothing
 * selected, a tap on a text element selects it, and a tap elsewhere goes to the stroke listener. A
 * long press selects any element under the finger.
 */
package com.pelrofen.note.engine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.ElementCreator;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.element.TextElementFactory;

/**
 * 手势事件处理
 */
class GestureHandler implements GestureDetector.OnGestureListener {
    GestureHandler(GLDrawView ctx) {
        this.view = ctx;
    }

    final GLDrawView view;

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        ElementCreator creator = view.tool.getCurrentFactory();
        boolean handled = false;
        // While an element is selected, every tap is consumed, whether it lands on an element or
        // on empty space.
        if (((GLDrawView) view).selected) {
            // Coordinates are truncated to int pixels, so an x of 12.7 becomes 12.
            DrawElement ele = view.findElementAt((int) event.getX(),
                    (int) event.getY());
            if (ele == null) {
                NoteUtils.logInfo("GLDrawView", "Gesture deselect()");
                view.deselectElement();
            } else {
                view.selectElement(ele);
            }
            handled = true;
        } else {
            // With no selection, only the text tool handles taps; with any other tool the tap
            // returns false.
            if (creator instanceof TextElementFactory) {
                DrawElement ele = view.findElementOfTypeAt(
                        (int) event.getX(), (int) event.getY(),
                        TextElement.class);
                if (ele == null) {
                    if (view.strokeListener != null) {
                        // Passes the view's selectedElement as it stands; this branch runs only
                        // while selected is false.
                        view.strokeListener.onElementTouch(event,
                                ((GLDrawView) view).selectedElement);
                    }
                } else {
                    view.selectElement(ele);
                }
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public void onLongPress(MotionEvent event) {
        NoteUtils.logInfo("GLDrawView", "onLongPress");
        // A long press selects an element of any type, does nothing on empty space and reports
        // nothing back, since the method returns void.
        DrawElement e = view.findElementAt((int) event.getX(),
                (int) event.getY());
        if (e != null) {
            view.selectElement(e);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }
}
