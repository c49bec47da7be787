/*
 * Builds two-pointer finger MotionEvents and dispatches them to a view, so tests can pinch without
 * a real screen.
 */
package com.pelrofen.notes.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touch events for the screens' tests. */
final class Touches {
    private Touches() {
    }

    /** Sends a two-finger event with the given action to the view. */
    static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        // Pointer ids 0 and 1 follow the order of the points; for ACTION_POINTER_DOWN the caller
        // puts pointer index 1 into the action.
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
        }
        // Down time is 0 and precision is 1 in x and y, with meta, button, device, edge, source
        // and flags all 0; the event is taken from the pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
