/*
 * Stand-in for Samsung's S Pen SDK (a device, not rebuilt here): a touch counts as a pen touch
 * when Android reports a stylus tool.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenLibrary {

    public static SPenEvent getEvent(MotionEvent event) {
        return new SPenEvent(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS);
    }
}
