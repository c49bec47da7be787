/*
 * Stand-in for Samsung's S Pen SDK event (a device, not rebuilt here).
 */
package com.samsung.spen.lib.input;

public class SPenEvent {
    private final boolean pen;

    SPenEvent(boolean pen) {
        this.pen = pen;
    }

    public boolean isPen() {
        return pen;
    }
}
