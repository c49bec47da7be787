package com.pelrofen.note.engine.element;

/**
 * One point of an ink stroke: its position, its action (0 down, 2 move, 1 up) and the time in ms
 * since the previous point.
 */
public class StrokePoint {
    public float x;
    public float y;
    /**
     * The values match MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2).
     */
    public int action;
    public int interval;

    public StrokePoint(float x, float y, int action, int interval) {
        this.x = x;
        this.y = y;
        this.action = action;
        this.interval = interval;
    }
}
