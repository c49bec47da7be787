/*
 * Stand-in for Samsung's S Pen SDK hover listener type (a device, not rebuilt here).
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener {
    boolean onHover(View view, MotionEvent event);
}
