package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of a drag, with DragEvent's action codes: started, location (with the touch), ended.
 */
public interface DragEventListener {
    boolean onDrag(View view, int action, MotionEvent event);
}
