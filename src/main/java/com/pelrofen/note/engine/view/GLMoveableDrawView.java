/*
 * Shows a page that, in move mode with ruled shading, keeps one writing line at scrollOffset (page
 * units, on the grid baseOffset + k * lineHeight) and shades the screen above and below it. A
 * consumed touch on an element inside the page snaps the DOWN y to a line. onElementAppended then
 * either schedules delayedMoveTask for a long stroke in contentRect or records the line change as
 * a MoveAction. The animation methods build an end transform in matrix, store per-step deltas in
 * the anim fields and post scrollStepTask or scaleStepTask on mainHandler; enterZoomMode cancels
 * both.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.CompositeAction;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.ShadingListener;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.shading.Shading;

public class GLMoveableDrawView extends GLDrawView implements ShadingListener, DrawableLayer {
    /**
     * Shared by every instance; flag 1 is Paint.ANTI_ALIAS_FLAG, and drawGaps fills with this
     * translucent gray.
     */
    private static Paint shadePaint = new Paint(1);

    static {
        shadePaint.setColor(0x50444444);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setStrokeWidth(5);
    }

    /**
     * Page y of the first ruled line, taken from the shading's top padding.
     */
    private int baseOffset;
    /**
     * Animations run animDuration / 18 steps in integer division, so 200 ms gives 11 steps.
     */
    int animDuration;
    RectF contentRect;
    float animDx;
    float animDy;
    boolean animating;
    int animStep;
    float animScaleX;
    float animScaleY;
    private boolean pendingSnap;
    private float previousOffset;
    /**
     * Page-space y of the top of the current writing line.
     */
    float scrollOffset;
    private Rect clipRect;
    Runnable settleCallback;
    float settleStartOffset;
    float lineHeight = 80f;
    /**
     * Action of the latest appended element; a pending line change is added to it as a sub-action.
     */
    CompositeAction commandQueue;
    ViewportListener scrollListener2;
    long touchDownTime;
    private float touchStartY;
    protected boolean hasPage = false;
    protected boolean keepScale;
    boolean moveEnabled;
    boolean needMove;
    /**
     * offsetX holds the line offset and offsetY the zoom.
     */
    private MatrixState savedState = new MatrixState(this);
    boolean stateSaved;
    Runnable scrollStepTask = new ScrollStepTask(this);
    Runnable scaleStepTask = new ScaleStepTask(this);
    private Runnable delayedMoveTask = new DelayedMoveTask(this);
    private Matrix transformMatrix = new Matrix();
    private RectF currentRect = new RectF();

    public GLMoveableDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Move mode survives the new list, and so does the earlier zoom when move mode is on; the line
     * grid is re-read from the page, which this view also subscribes to. Example: line height 60
     * and top padding 100 put the current line at y 100, while a height of 0 or less gives an 80
     * grid from y 0.
     */
    @Override
    public void setDrawList(DrawList drawList) {
        boolean wasScrolling = moveEnabled;
        float savedZoom = viewState.scale;
        enterZoomMode();
        super.setDrawList(drawList);
        resetState();
        Page page = this.drawList.getNoteCanvas();
        page.addShadingListener(this);
        float lh = page.getShadingLineHeight();
        moveEnabled = wasScrolling;
        if (lh > 0f) {
            lineHeight = lh;
            hasPage = true;
            scrollOffset = page.getShadingPaddingTop();
            baseOffset = page.getShadingPaddingTop();
            mainHandler.post(new LineNotifyTask(this));
        } else {
            hasPage = false;
            lineHeight = 80f;
            baseOffset = 0;
            scrollOffset = 0;
            mainHandler.post(new LineNotifyTask(this));
        }
        if (moveEnabled) {
            setScale(savedZoom);
        }
    }

    public void setContentRect(RectF rectF) {
        contentRect = rectF;
    }

    public void setMoveEnabled(boolean checked) {
        if (moveEnabled != checked) {
            moveEnabled = checked;
        }
    }

    /**
     * Any shading change moves the current line back to the first line.
     */
    @Override
    public void onShadingChanged(Shading shading) {
        float lh = shading.getLineHeight();
        if (lh > 0f) {
            lineHeight = lh;
            hasPage = true;
            scrollOffset = shading.getPaddingTop();
            baseOffset = shading.getPaddingTop();
            mainHandler.post(new LineNotifyTask(this));
        } else {
            lineHeight = 80f;
            baseOffset = 0;
            scrollOffset = 0;
            hasPage = false;
            mainHandler.post(new LineNotifyTask(this));
        }
    }

    /**
     * Only events the inherited handler consumed are examined, and any action other than DOWN or
     * UP cancels a pending delayed move. In move mode the DOWN y, mapped through the inverse view
     * matrix into page units, is snapped to a line. A touch inside contentRect, which must have
     * been set, marks a move candidate.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent e) {
        boolean ret = super.onTouchEvent(e);
        if (ret) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = e.getY();
                touchDownTime = System.currentTimeMillis();
            } else {
                if (e.getAction() != MotionEvent.ACTION_UP) {
                    mainHandler.removeCallbacks(delayedMoveTask);
                }
            }
            if (moveEnabled) {
                if (touchInsidePage && elementTouched) {
                    float[] points = new float[]{1, touchStartY};
                    viewState.matrix.invert(transformMatrix);
                    transformMatrix.mapPoints(points);
                    int newOffset = this.snapToLine(points[1]);
                    if (newOffset != scrollOffset) {
                        previousOffset = scrollOffset;
                        scrollOffset = newOffset;
                        if (scrollListener2 != null) {
                            scrollListener2.onScaleChanged(scrollOffset, isAtBottomEdge());
                        }
                        pendingSnap = true;
                    }
                    if (contentRect.contains(e.getX(), e.getY())) {
                        NoteUtils.logInfo("GLMoveableDrawView", "onTouchEvent() needMove");
                        needMove = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A move candidate held over 500 ms since DOWN posts delayedMoveTask after 300 ms instead of
     * the inherited handling. A pending line change becomes an 80 ms MoveAction from
     * previousOffset to scrollOffset, with matrix and zoom unchanged.
     */
    @Override
    protected void onElementAppended(DrawElement element, CompositeAction actions) {
        commandQueue = actions;
        NoteUtils.logInfo("GLMoveableDrawView", "onTouchEvent() Action_Up");
        if (needMove && (System.currentTimeMillis() - touchDownTime > 500)) {
            mainHandler.postDelayed(delayedMoveTask, 300L);
        } else {
            super.onElementAppended(element, actions);
        }
        if (pendingSnap && !needMove && commandQueue != null) {
            MatrixState lineStart = new MatrixState(this);
            lineStart.matrix.set(this.viewState.matrix);
            lineStart.offsetX = previousOffset;
            // Here offsetX holds the line offset and offsetY holds the zoom, taken from
            // viewState.scale.
            lineStart.offsetY = viewState.scale;
            MatrixState lineEnd = new MatrixState(this);
            lineEnd.matrix.set(lineStart.matrix);
            lineEnd.offsetX = scrollOffset;
            lineEnd.offsetY = lineStart.offsetY;
            commandQueue.addSubAction(new MoveAction(this, lineStart, lineEnd, 80));
            pendingSnap = false;
        }
    }

    protected void enterZoomMode() {
        mainHandler.removeCallbacks(scrollStepTask);
        mainHandler.removeCallbacks(scaleStepTask);
        animating = false;
    }

    public boolean exitZoomMode() {
        return moveEnabled;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Example: page height 1000, bottom padding 40 and line height 60 give a threshold of 895, so
     * a line at 940 is at the edge and one at 880 is not.
     */
    public boolean isAtBottomEdge() {
        Page page = drawList.getNoteCanvas();
        return scrollOffset > page.getHeight() - page.getShading().getPaddingBottom() - lineHeight - 5f;
    }

    /**
     * Truncates offset to a grid line, toward baseOffset. Example with base 100 and height 60:
     * offset 250 gives 220, and offset 70 gives 100 because int truncation goes toward zero. With
     * page height 1000 and bottom padding 40 the limit is 905, so offset 950 first yields 940 and
     * falls back to 880.
     */
    public int snapToLine(float offset) {
        int val = (int) ((offset - baseOffset) / lineHeight);
        int line = (int) (baseOffset + (lineHeight * val));
        Page page = drawList.getNoteCanvas();
        // a line that would run into the bottom padding falls back to the previous one
        if (line > page.getHeight() - page.getShading().getPaddingBottom() - lineHeight + 5) {
            line = (int) (baseOffset + (lineHeight * (val - 1)));
        }
        return line;
    }

    /**
     * Returns the vertical shift that centers the current line in the view if any of it lies
     * outside, else 0. Example: view height 800 and a line center mapped to 900 give -500.
     */
    private float computeOffsetCorrection() {
        float correction = 0f;
        currentRect.set(0f, scrollOffset, 20f, scrollOffset + lineHeight);
        viewState.matrix.mapRect(currentRect);
        if (currentRect.top < 0f || currentRect.bottom > getHeight()) {
            correction = getHeight() / 2 - currentRect.centerY();
        }
        return correction;
    }

    /**
     * A positive direction, in screen pixels, moves content left; 550 gives animDx -50 per step.
     */
    public void scrollByPage(int direction) {
        animDuration = 200;
        animStep = 0;
        animDx = -direction;
        animDx /= (animDuration / 18);
        animDy = 0f;
        blockTouch();
        matrix.set(viewState.matrix);
        matrix.postTranslate(-direction, 0);
        centerMatrix(matrix, true, true);
        mainHandler.post(scrollStepTask);
    }

    public void snapBack() {
        if (isAtBottomEdge()) {
            if (scrollListener2 != null) {
                scrollListener2.onReset();
            }
        } else {
            animDuration = 200;
            animStep = 0;
            matrix.set(viewState.matrix);
            animDy = -lineHeight * viewState.scale;
            matrix.postTranslate(0, animDy);
            animDy /= (animDuration / 18);
            animDx = drawList.getNoteCanvas().getScaledWidth() * viewState.scale;
            matrix.postTranslate(animDx, 0);
            animDx /= (animDuration / 18);
            centerMatrix(matrix, true, true);
            blockTouch();
            mainHandler.post(scrollStepTask);
        }
    }

    /**
     * Records an undoable VisibleMoveAction toward the next line (scrollOffset + lineHeight,
     * truncated), with the view shifted by the page width and by one line plus the correction;
     * with no correction snapBack performs the move.
     */
    public void animateToLine() {
        MatrixState fromState = new MatrixState(this);
        fromState.matrix.set(viewState.matrix);
        fromState.offsetX = scrollOffset;
        fromState.offsetY = viewState.scale;
        float correction = computeOffsetCorrection();
        MatrixState toState = new MatrixState(this);
        toState.matrix.set(fromState.matrix);
        toState.matrix.postTranslate(drawList.getNoteCanvas().getScaledWidth() * viewState.scale, correction - lineHeight * viewState.scale);
        toState.offsetX = (int) (scrollOffset + lineHeight);
        toState.offsetY = fromState.offsetY;
        historyManager.putAction(new VisibleMoveAction(this, fromState, toState, 200));
        if (correction == 0f) {
            snapBack();
        } else {
            animateToState(toState, 200);
        }
    }

    /**
     * Selection waits until zoom is back at baseScale; ElementAddTask then runs as the tail, and
     * selectAtBaseScale gives it the inherited selection.
     */
    @Override
    public void selectElement(final DrawElement element) {
        restoreScale(new ElementAddTask(this, element), false);
    }

    void selectAtBaseScale(DrawElement element) {
        super.selectElement(element);
    }

    /**
     * viewState.scale takes the target at once, while matrix scale entries 0 and 4 move there in
     * equal steps; from 1.0 to 2.1, each of 11 steps adds 0.1.
     */
    public void animateScale(final float targetZoom, final Runnable tail, final boolean keep) {
        animDuration = 200;
        animStep = 0;
        viewState.scale = targetZoom;
        settleStartOffset = scrollOffset;
        int totalSteps = animDuration / 18;
        viewState.matrix.getValues(matrixValues);
        animScaleX = matrixValues[0];
        animScaleY = matrixValues[4];
        animScaleX = (targetZoom - animScaleX) / totalSteps;
        animScaleY = (targetZoom - animScaleY) / totalSteps;
        blockTouch();
        matrixValues[0] = targetZoom;
        matrixValues[4] = targetZoom;
        matrix.setValues(matrixValues);
        centerMatrix(matrix, true, true);
        settleCallback = tail;
        keepScale = keep;
        mainHandler.post(scaleStepTask);
    }

    public void setScale(float scale) {
        animateScale(scale, null, false);
    }

    public void resetToDefault() {
        restoreScale(null, true);
    }

    /**
     * At baseScale the runnable runs at once on the calling thread. Otherwise it becomes the
     * animation tail, and elementListener.onFinish is called right after the animation is posted.
     */
    public void restoreScale(final Runnable runnable, boolean keep) {
        if (viewState.scale == baseScale) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            animateScale(baseScale, runnable, keep);
            if (elementListener != null) {
                elementListener.onFinish();
            }
        }
    }

    public void saveState() {
        savedState.matrix.set(viewState.matrix);
        savedState.offsetX = scrollOffset;
        savedState.offsetY = viewState.scale;
        stateSaved = true;
    }

    public void restoreState() {
        animateToState(savedState, 200);
        stateSaved = false;
    }

    /**
     * Deltas are target minus current matrix entries (translation 2 and 5, scale 0 and 4) over
     * duration / 18 steps, e.g. x from 0 to 220 in 200 ms moves 20 per step; duration must be at
     * least 18.
     */
    void animateToState(MatrixState s, int duration) {
        animDuration = duration;
        animStep = 0;
        viewState.scale = s.offsetY;
        settleStartOffset = s.offsetX;
        int totalSteps = animDuration / 18;
        viewState.matrix.getValues(matrixValues);
        animDx = matrixValues[2];
        animDy = matrixValues[5];
        animScaleX = matrixValues[0];
        animScaleY = matrixValues[4];
        s.matrix.getValues(matrixValues);
        animDx = (matrixValues[2] - animDx) / totalSteps;
        animDy = (matrixValues[5] - animDy) / totalSteps;
        animScaleX = (matrixValues[0] - animScaleX) / totalSteps;
        animScaleY = (matrixValues[4] - animScaleY) / totalSteps;
        matrix.set(s.matrix);
        centerMatrix(matrix, true, true);
        blockTouch();
        mainHandler.post(scaleStepTask);
    }

    void resetState() {
        stateSaved = false;
        savedState.matrix.reset();
        savedState.offsetX = 0f;
        savedState.offsetY = 1f;
        animDx = 0f;
        animDy = 0f;
        animScaleX = 0f;
        animScaleY = 0f;
    }

    @Override
    public void setListener(ViewportListener listener) {
        scrollListener2 = listener;
    }

    @Override
    public void drawOn(Canvas canvas) {
        if (hasPage) {
            if (moveEnabled) {
                drawGaps(canvas);
            }
        }
    }

    // shades everything above and below the current writing line
    private void drawGaps(Canvas canvas) {
        if (clipRect == null) {
            clipRect = new Rect();
        }
        viewState.matrix.getValues(matrixValues);
        // Screen y of the line top. Example: offset 220, zoom 2 and translation -100 give 340, and
        // a 60 line is 120 px, so rows above 340 and from 460 down are shaded.
        int topGap = Math.round(scrollOffset * viewState.scale + matrixValues[5]);
        int bottomGap = Math.round(viewState.scale * lineHeight);
        clipRect.set(0, 0, getWidth(), topGap);
        canvas.drawRect(clipRect, shadePaint);
        clipRect.set(0, topGap + bottomGap, getWidth(), getHeight());
        canvas.drawRect(clipRect, shadePaint);
    }
}
