/*
 * Turns two-pointer touch events into scale and rotation steps for a ScaleListener2. When a second
 * pointer goes down, the event is stored as the reference and the pointer pair is recorded, which
 * makes the gesture active. It also notes whether either pointer lies within the edge band of the
 * screen. Each later move compares the current pair with the reference pair to get a span ratio
 * and a signed angle in degrees, and reports them with the midpoint when finger pressure has not
 * dropped too far. Cancel or a pointer going up recycles the stored events and ends the gesture.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 两指手势检测器，识别缩放和旋转
 */
public class TwoFingerGestureDetector {
    private float dragThreshold = 0.2f;

    private float minRotation = 0.01f;

    private float minScale = 0.0f;
    private float maxScale = 1.0f;

    private float swipeDistance = 10.f;

    /**
     * Chooses which switch handles an event; set by every recordStart and cleared by reset.
     */
    private boolean inGesture;
    private float startSpanX;
    private float startSpanY;
    private float spanX;
    private float spanY;
    private float focusX;
    private float focusY;
    private float cachedSpan;
    private float cachedStartSpan;
    private float cachedScale;
    private long timeDelta;
    private float pressureNow, pressureStart;
    /**
     * True when at least one pointer began within the edge band at pointer down.
     */
    private boolean twoFingerStarted;

    /**
     * The edge band width in pixels comes from ViewConfiguration once. maxX and maxY are
     * recomputed from the current display size at each pointer down.
     */
    private final float edgeSlop;
    private float maxX;
    private float maxY;

    /**
     * The start values are the pointer pair of the reference event and the rest are the current
     * pair; recordStart fills all eight.
     */
    float startX0, startY0, startX1, startY1, x0, y0, x1, y1;
    /**
     * Copy of the most recently recorded event, owned here and recycled before being replaced.
     */
    private MotionEvent startEvent;
    /**
     * Reference event that each step is measured against; owned here and recycled by reset or when
     * a step is reported.
     */
    private MotionEvent prevEvent;

    private final ScaleListener2 listener;
    private final Context context;

    private float angleCache;

    /*
     * @param listener a listener for scale and rotation updates.
     */
    public TwoFingerGestureDetector(Context context, ScaleListener2 listener) {
        ViewConfiguration config = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        edgeSlop = config.getScaledEdgeSlop();
    }

    /*
     * Call this from Activity#onTouchEvent or View#onTouchEvent
     */
    public boolean onTouchEvent(MotionEvent event) {
        // getAction carries the pointer index in its upper bits, so each switch masks it with
        // ACTION_MASK to get the bare action.
        final int action = event.getAction();
        if (!inGesture) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Edge bounds: on a 1080-pixel-wide display with a slop of 24, maxX is 1056.
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    maxX = metrics.widthPixels - edgeSlop;
                    maxY = metrics.heightPixels - edgeSlop;

                    // reset recycles any old copies first, and prevEvent must be set before
                    // recordStart, which reads it.
                    reset();
                    prevEvent = MotionEvent.obtain(event);
                    timeDelta = 0;
                    // Since the reference is this same event, the first record has equal start and
                    // current pairs, giving a scale of 1 and an angle of 0.
                    recordStart(event);
                    // Pointer 0 is tested at its raw screen position, and pointer 1 at a screen
                    // position built from pointer 0's view offset.
                    boolean p0 = isEdgeTouched(event.getRawX(), event.getRawY());
                    boolean p1 = isEdgeTouched(getPointerDeltaX(event, 1), getPointerDeltaY(event, 1));
                    if (p0 && p1) {
                        focusX = -1;
                        focusY = -1;
                        twoFingerStarted = true;
                    } else if (p0) {
                        focusX = event.getX(1);
                        focusY = event.getY(1);
                        twoFingerStarted = true;
                    } else if (p1) {
                        focusX = event.getX(0);
                        focusY = event.getY(0);
                        twoFingerStarted = true;
                    } else {
                        inGesture = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move before any pointer down is consumed without effect.
                    if ((!twoFingerStarted)) {
                        return true;
                    }

                    boolean e0 = isEdgeTouched(event.getRawX(), event.getRawY());
                    boolean e1 = isEdgeTouched(getPointerDeltaX(event, 1), getPointerDeltaY(event, 1));
                    if (e0 && e1) {
                        focusX = -1;
                        focusY = -1;
                    } else if (e0) {
                        focusX = event.getX(1);
                        focusY = event.getY(1);
                    } else if (e1) {
                        focusX = event.getX(0);
                        focusY = event.getY(0);
                    } else {
                        twoFingerStarted = false;
                        inGesture = true;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (twoFingerStarted) {
                        final boolean pointerUp = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8 == 0;
                        final int remainingPointerIndex = (pointerUp) ? 1 : 0;
                        focusX = event.getX(remainingPointerIndex);
                        focusY = event.getY(remainingPointerIndex);
                    }
                    break;
            }
        } else {

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    recordStart(event);

                    // A step is reported only if the summed pressure is above 0.67 of the
                    // reference's; with a reference sum of 1.0 and a current sum of 0.6, the move
                    // is skipped.
                    if (pressureNow / pressureStart > 0.67f) {
                        float scale = getScale();
                        float rotation = getRotation();

                        // The scale is NaN when both spans are zero (0/0).
                        if (scale != scale) {  // a NaN
                            scale = 0;
                        }

                        // The angle is NaN when a span is zero or float rounding pushes the acos
                        // argument past 1.
                        if (rotation != rotation) {  // a NaN
                            rotation = 0;
                        }

                        float midX = (x0 + x1) / 2;
                        float midY = (y0 + y1) / 2;
                        listener.onScale(scale, rotation, midX, midY);
                        // The reference moves forward only after a reported step, so each report
                        // is relative to the last reported pair, and a skipped move leaves the
                        // reference where it was.
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel drops both stored events and returns to the idle branch.
                    reset();
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The pair is recorded once more while the lifting pointer is still in the
                    // event; reset then ends the gesture, so the next one needs a new pointer
                    // down.
                    recordStart(event);
                    // An index of 0 in the action's pointer bits means pointer 0 lifted, so
                    // pointer 1 remains; any other index leaves pointer 0.
                    final boolean pointerUp = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 8 == 0;
                    final int remainingPointerIndex = (pointerUp) ? 1 : 0;
                    focusX = event.getX(remainingPointerIndex);
                    focusY = event.getY(remainingPointerIndex);

                    reset();
                    break;
            }
        }

        // Every event is reported as consumed, whether or not it changed the gesture.
        return true;
    }

    /**
     * Estimates a pointer's screen x as pointer 0's view-to-screen offset plus that pointer's view
     * x. With an offset of 0 and a view x of 300, the result is 300. An out-of-range index returns
     * the offset alone.
     */
    private static float getPointerDeltaX(MotionEvent event, int pIndex) {
        float delta = event.getRawX() - event.getX();
        if ((pIndex >= 0) && (pIndex <= (event.getPointerCount() - 1))) {
            delta += event.getX(pIndex);
        }

        return delta;
    }

    private static float getPointerDeltaY(MotionEvent event, int pIndex) {
        // Same offset approach as for x: an offset of 100 and a view y of 400 give 500.
        float delta = (event.getRawY() - event.getY());
        if ((pIndex >= 0) && (pIndex <= (event.getPointerCount() - 1))) {
            delta += event.getY(pIndex);
        }

        // Negative results are flipped to their absolute value before the edge test.
        if (delta < 0) {
            delta = -delta;
        }

        return delta;
    }

    private boolean isEdgeTouched(float x, float y) {
        // A point counts as near the edge if it lies within edgeSlop of any side; with a slop of
        // 24, x = 10 or x = 1060 on a 1080-pixel display is near the edge.
        if ((x < edgeSlop) || (y < edgeSlop) || (x > maxX) || (y > maxY)) {
            return true;
        }
        return false;
    }

    /**
     * Measures the current event against prevEvent and fills the spans, midpoint, time gap and
     * summed pressures. Both events must hold at least two pointers, and prevEvent must not be
     * null.
     */
    private void recordStart(MotionEvent event) {
        if (startEvent != null) {
            startEvent.recycle();
        }
        startEvent = MotionEvent.obtain(event);

        // Because this is set here, every record, including the one at pointer down, sends later
        // events to the in-gesture branch.
        inGesture = true;
        // -1 marks each cache as stale; spans and their ratio are never negative, so the marker
        // cannot clash with a real value.
        cachedSpan = -1;
        cachedStartSpan = -1;
        cachedScale = -1;
        angleCache = -1;

        MotionEvent previous = prevEvent;
        startX0 = previous.getX(0);
        startY0 = previous.getY(0);
        startX1 = previous.getX(1);
        startY1 = previous.getY(1);

        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);

        float startDeltaX = startX1 - startX0;
        float startDeltaY = startY1 - startY0;
        float deltaX = x1 - x0;
        float deltaY = y1 - y0;

        startSpanX = startDeltaX;
        startSpanY = startDeltaY;
        spanX = deltaX;
        spanY = deltaY;
        focusX = x0 + (deltaX * 0.5f);
        focusY = y0 + (deltaY * 0.5f);
        timeDelta = event.getEventTime() - previous.getEventTime();
        // Pressures of the first two pointers are summed for the drop test in the move handler.
        pressureNow = event.getPressure(0) + event.getPressure(1);
        pressureStart = previous.getPressure(0) + previous.getPressure(1);
    }

    /**
     * Recycles the stored events and clears the gesture state.
     */
    protected void reset() {
        // Stored events are recycled and cleared so that no stale reference survives into the next
        // gesture.
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }

        twoFingerStarted = false;
        inGesture = false;
    }

    /**
     * Get the pair-wise diagonal span of the current event.
     *
     * @return Magnitude of the span.
     */
    public float getSpan() {
        // Span length is the distance between the two current pointers: a span of (30, 40) gives
        // 50.
        if (cachedSpan == -1) {
            float sX = spanX;
            float sY = spanY;
            cachedSpan = FloatMath.sqrt(sX * sX + sY * sY);
        }

        return cachedSpan;
    }

    /**
     * Get the pair-wise diagonal span of the gesture start event.
     *
     * @return Magnitude of the span.
     */
    public float getStartSpan() {
        if (cachedStartSpan == -1) {
            float sX = startSpanX;
            float sY = startSpanY;
            cachedStartSpan = FloatMath.sqrt(sX * sX + sY * sY);
        }

        return cachedStartSpan;
    }

    /**
     * Return the scaling factor from the pair-wise span of the start event
     * to the pair-wise span of the current event.
     * A value > 1 indicates scaling up.
     *
     * @return A number greater than 1.0 if scaling up, a number between 0 and 1 if scaling down.
     */
    private float getScale() {
        // Ratio of the current span to the reference span: 100 over 50 gives 2.0, and 25 over 50
        // gives 0.5.
        if (cachedScale == -1) {
            cachedScale = getSpan() / getStartSpan();
        }
        return cachedScale;
    }

    /**
     * Get the angle difference between two fingers
     */
    private float getRotation() {

        float startDeltaX = startX1 - startX0;
        float startDeltaY = startY1 - startY0;

        float deltaX = x1 - x0;
        float deltaY = y1 - y0;

        // The unsigned angle between the reference and current finger vectors comes from acos of
        // their normalised dot product, in degrees from 0 to 180.
        float rotationAngle = (float) ((float) Math.acos((startDeltaX * deltaX + startDeltaY * deltaY)
                / FloatMath.sqrt((startDeltaX * startDeltaX + startDeltaY * startDeltaY)
                        * (deltaX * deltaX + deltaY * deltaY))) * 180.0f / Math.PI) % 360.0f;

        // The cross product gives the sign: from (100, 0) to (0, 100), the dot product is 0 and
        // the cross product is 10000, so the result is +90, which is clockwise on a screen where y
        // grows downward.
        float crossProduct = startDeltaX * deltaY - deltaX * startDeltaY;

        if (crossProduct < 0) {
            rotationAngle *= -1;
        }

        return rotationAngle;

    }

}
