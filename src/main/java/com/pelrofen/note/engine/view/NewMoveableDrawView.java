/*
 * Implements a focus mode on top of the parent drawing view. When the page shading reports a
 * positive line height, the page is treated as bands of that height starting at the top padding:
 * scrollY2 holds the top of the focused band, and everything above and below it is dimmed. Touches
 * go to the superclass first. A handled drag on the top element then maps the touch-down Y back
 * through the inverted transform to choose a band, and the band change is recorded with the next
 * appended element's composite action. scrollBy, scrollToNextPage, animateTo and animated setZoom
 * work the same way: each computes per-frame deltas over animDuration/16 steps, blocks touch,
 * enters zoom draw mode, sends the constrained target matrix to the worker handler as message 101,
 * and posts a runnable on the handler.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.CompositeAction;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.ShadingListener;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.shading.Shading;

public class NewMoveableDrawView extends NewDrawView implements ShadingListener, DrawableLayer {
    /**
     * Static, so one translucent grey fill is shared by every instance; it shades the areas above
     * and below the focused band.
     */
    private static Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        overlayPaint.setColor(0x50444444);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setStrokeWidth(5);
    }

    /**
     * Band height in document units: the shading's line height when positive, otherwise the
     * fallback 80.
     */
    float pageHeight = 80;
    /**
     * Document Y where the first band starts: the shading's top padding, or 0 without a page.
     */
    private int baseY;
    /**
     * Band top before the latest touch-driven change; it becomes the start offset of the snap
     * transition.
     */
    private float lastScrollY;
    /**
     * Document Y of the focused band's top, as returned by getPageIndex.
     */
    float scrollY2;
    RectF moveRect;
    boolean moveable;
    ViewportListener scrollListener;

    protected boolean zooming;
    protected boolean hasPage = false;

    /**
     * Posted 300 ms after an element is appended, but only once the touch was held over 500 ms
     * inside moveRect.
     */
    private Runnable longPressRunnable = new SnapRunnable(this);

    private Rect blankRect;

    /**
     * Set when a touch moves focus to a new band; cleared once onElementAppended has recorded the
     * transition.
     */
    private boolean needsSnap;

    boolean moving;

    /**
     * Scratch buffer for matrix values, overwritten by every method that reads or writes a matrix.
     */
    float[] matrixValues = new float[9];

    private Matrix inverseMatrix = new Matrix();
    boolean stateSaved;
    /**
     * Filled by saveState and replayed by restoreState.
     */
    private MatrixState2 savedState = new MatrixState2(this);

    Handler handler = new Handler();

    Runnable slideRunnable = new FlingRunnable(this);

    Runnable scaleRunnable = new TranslateAnimRunnable(this);

    boolean animating;//在动画过程中

    long touchDownTime;
    CompositeAction compositeAction;

    /**
     * The frame count is animDuration / 16 with integer division, so 200 gives 12 steps.
     */
    int animDuration;
    int animStep;

    long startTime;
    float startScrollY;

    /**
     * Per-frame increments consumed by the posted animation runnables.
     */
    float deltaX;
    float deltaY;
    float deltaScaleX;
    float deltaScaleY;
    private float touchY;

    public NewMoveableDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDocument(DrawList data) {
        // Both values are captured before loading because the transform is reset to scale 1 below
        // and moveable is reassigned after the load.
        boolean wasMoveable = moveable;
        float oldZoom = transform.scale;

        // Cancels running slide and scale animations, here and on a child of the same type, before
        // the new document is loaded.
        initInkCanvas();
        if (childView != null && childView instanceof NewMoveableDrawView) {
            (((NewMoveableDrawView) childView)).initInkCanvas();
        }
        super.loadDocument(data);
        resetState();

        Page noteCanvas = elementList.getNoteCanvas();
        noteCanvas.addShadingListener(this);
        float height = noteCanvas.getShading().getLineHeight();
        moveable = wasMoveable;

        // Example: with top padding 40 and line height 120, bands start at 40, 160, 280, and focus
        // begins at 40.
        if(height>0) {
            pageHeight = height;
            hasPage = true;
            scrollY2 = noteCanvas.getShading().getPaddingTop();
            baseY = noteCanvas.getShading().getPaddingTop();
            // Posted rather than called, so the listener runs after loadDocument has returned.
            handler.post(new ScrollNotifyRunnable(this));
        }else{
            hasPage = false;
            pageHeight = 80;
            baseY = 0;
            scrollY2 = 0;
            handler.post(new ZoomNotifyRunnable(this));
        }
       
        // The scale must be 1 here because the non-animated setZoom zooms by zoom /
        // transform.scale; starting from 1, that factor equals oldZoom exactly.
        transform.matrix.reset();
        transform.scale=1;
     
        if (moveable) {
            setZoom(oldZoom, parentView==null);// 纸页模式，切换到页，保持原有的缩放比例
        } else {
            resetZoom();
        }
        
        postInvalidate();
   
    }
     
     
    
    /**
     * Removes only the slide and scale runnables; a pending longPressRunnable is left alone.
     */
    protected void initInkCanvas() {
        handler.removeCallbacks(slideRunnable);
        handler.removeCallbacks(scaleRunnable);
        animating = false;
        
 
    }

    @Override
    public void onShadingChanged(Shading shading) {
        // Repeats the band setup from loadDocument, posting through uiHandler instead. The
        // transform is not touched, and focus returns to the top padding.
        float height = shading.getLineHeight();
        if (height > 0) {
            pageHeight = height;
            hasPage = true;
            scrollY2 = shading.getPaddingTop();
            baseY = shading.getPaddingTop();
            uiHandler.post(new RotateNotifyRunnable(this));
        } else {
            pageHeight = 80;
            baseY = 0;
            scrollY2 = 0;
            hasPage = false;
            uiHandler.post(new PanNotifyRunnable(this));
        }
    }

    public void setMoveRect(RectF rect) {
        moveRect = rect;
    }

    /**
     * A redraw is requested only with a page, because the overlay is drawn only when hasPage and
     * moveable are both true.
     */
    public void setMoveable2(boolean moveable) {
        if (this.moveable != moveable) {
            NoteUtils.logInfo("NewMoveableDrawView", "setMoveable() moveable:" + moveable);
            this.moveable = moveable;
            if (hasPage) {
                invalidate();
            }
        }
    }
    
    

    public boolean getFitScale() {
        return moveable;
    }

     

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The overlay is painted after the superclass content, so it dims the strokes as well.
        if (hasPage && moveable) {
            drawTopElement(canvas);
        }

    }

    @Override
    protected void onElementAppended(DrawElement element, CompositeAction action) {
        // The action is kept so the band snap below can be attached to it.
        compositeAction = action;

        NoteUtils.logInfo("NewMoveableDrawView", "onTouchEvent() Action_Up");
        // A gesture that started inside moveRect and was held over 500 ms does not reach the
        // superclass; the long-press runnable is scheduled instead.
        if (moving && System.currentTimeMillis() - touchDownTime > 500) {// 按下时间大于某个常量，则为要移动的手势
            handler.postDelayed(longPressRunnable, 300);
        } else {
            super.onElementAppended(element, action);
        }

        // Start and end share one matrix and scale, so this 80 ms transition changes only the band
        // offset from lastScrollY to scrollY2.
        if (needsSnap && !moving && compositeAction != null) {
            MatrixState2 startState = new MatrixState2(this);
            startState.offset = lastScrollY;
            startState.matrix.set(transform.matrix);
            startState.scale = transform.scale;

            MatrixState2 endState = new MatrixState2(this);
            endState.matrix.set(startState.matrix);
            endState.offset = scrollY2;
            endState.scale = startState.scale;

            compositeAction.addSubAction(new MatrixTransition(this, startState, endState,
                    80));

            needsSnap = false;
        }

    }

    private void drawTopElement(Canvas canvas) {
       

        if (blankRect == null) {
            blankRect = new Rect();
        }
        transform.matrix.getValues(matrixValues);
        // Maps the band top to screen space using only Y scale and translation. Example: scrollY2
        // 160, scale 1.5 and translate Y -100 give top 140; pageHeight 120 gives height 180, so
        // rows 0–140 and 320 to the bottom are shaded.
        int top = Math.round(scrollY2 * transform.scale + matrixValues[Matrix.MTRANS_Y]);
        int height = Math.round(transform.scale * pageHeight);

        blankRect.set(0, 0, getWidth(), top);
        canvas.drawRect(blankRect, overlayPaint);

        blankRect.set(0, top + height, getWidth(), getHeight());
        canvas.drawRect(blankRect, overlayPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
          
        // Nothing below runs unless the superclass consumed the event.
        boolean handled = super.onTouchEvent(event);
        if (handled) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                
                // touchY is updated only on down, so the band for the whole gesture is chosen from
                // the press position.
                touchY = event.getY();
                touchDownTime = System.currentTimeMillis();
                
            } else if (event.getAction() != MotionEvent.ACTION_UP) {// 不是single
                // tap的手势,要将长按的runnable销毁
                handler.removeCallbacks(longPressRunnable);
            }
            // X in the point is not used; only the inverse-mapped Y picks the band.
            if (moveable && topElementDragging&&topElementTouched) {
                float[] p={1,touchY};
                transform.matrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(p);
                int scrollY=getPageIndex(p[1]);
                
                // getPageIndex returns an int while scrollY2 is a float, so this compares the band
                // top with the current focus.
                if(scrollY!=scrollY2){    
               
                    lastScrollY = scrollY2;
                    scrollY2 = scrollY;
                    if(scrollListener!=null){
                        scrollListener.onScaleChanged(scrollY2,isAtBottom());
                    }
                    needsSnap = true;
                    invalidate();
                }
                
                

                // moveRect must have been set through setMoveRect before a top-element drag
                // reaches this line.
                if (moveRect.contains(event.getX(), event.getY())) {
                    NoteUtils.logInfo("NewMoveableDrawView", "onTouchEvent() needMove");
                    moving = true;
                }
            }

        }

        return handled;

    }
    

    /**
     * Returns the band's top Y, not an index. Example: baseY 40, pageHeight 120, y 300 gives page
     * 2 and result 280; y 0 truncates to page 0 and returns 40.
     */
    public int getPageIndex(float y){
         
     
       int page= (int) ((y-baseY)/pageHeight);
       int yy=(int) (baseY+(page*pageHeight));
       Page noteCanvas = elementList.getNoteCanvas();
       float height=noteCanvas.getHeight()-noteCanvas.getShading().getPaddingBottom()-pageHeight+5;
    
       // A band starting past height minus bottom padding minus one band plus 5 falls back one
       // band. For note height 1000 and bottom padding 40, the limit is 845, so y 950 gives 880
       // and returns 760.
       if(yy>height){
           return (int) (baseY+((page-1)*pageHeight));
       }
       
       return yy;
    }

    private float getMoveDelta() {
       
        
        // Maps the focused band to screen space; the width 20 only serves the vertical test.
        tempRect.set(0, scrollY2, 20, scrollY2 + pageHeight);
        transform.matrix.mapRect(tempRect);
        // If the band sticks out above or below the view, returns the shift that centres it.
        // Example: view height 1000 and band 900–1020 give 500 − 960 = −460; a fully visible band
        // gives 0.
        if (tempRect.top < 0 || tempRect.bottom > getHeight()) {
            float delta = getHeight() / 2 - tempRect.centerY();
            return delta;
            
        }
       
        return 0;
    }

    public boolean isAtBottom() {
       
        Page noteCanvas = elementList.getNoteCanvas();
        // The margin here is −5, while getPageIndex uses +5.
        float height=noteCanvas.getHeight()-noteCanvas.getShading().getPaddingBottom()-pageHeight-5;
        return (scrollY2>height);
    }

  

    /**
     * Every animation calls beginZoom before posting; endZoom switches back to drawMode 1.
     */
    public void beginZoom() {
        inkCanvas.scale(0, 1, 0, 0);
        drawMode = 3;
        zooming = true;
    }

    public void endZoom() {
        inkCanvas.scale(2, 1, 0, 0);
        zooming = false;
        drawMode = 1;
    }

    public boolean isZooming() {
        return zooming;
    }

    /**
     * 水平方向的滑动，有具体像素
     */
    public void scrollBy(int x) {
        animDuration = 200;
        animStep = 0;

        // Example: x 240 over 12 steps moves −20 per frame; the target matrix gets the full −240
        // before it is constrained.
        deltaX = -x;
        deltaX /= (animDuration / 16);

        deltaY = 0;

        blockTouch();
        tempMatrix.set(transform.matrix);
        tempMatrix.postTranslate(-x, 0);
        constrainMatrix(tempMatrix, true, true);

        beginZoom();

        workerHandler.obtainMessage(101, tempMatrix).sendToTarget();
        handler.post(slideRunnable);
    }

    /**
     * 翻到下一页
     */
    public void scrollToNextPage() {
        // At the last band the listener's onReset is called instead of moving.
        if (isAtBottom()) {

            if (scrollListener != null) {
                scrollListener.onReset();
            }
        } else {
            animDuration = 200;
            animStep = 0;

            tempMatrix.set(transform.matrix);
            // One band in screen pixels, applied whole to the target and then divided per frame.
            // Example: pageHeight 120 at scale 1.5 gives −180, or −15 per frame.
            deltaY = -pageHeight * transform.scale;
            tempMatrix.postTranslate(0, deltaY);
            deltaY /= (animDuration / 16);

            // Also shifts right by the page's scaled width times the current scale.
            deltaX = elementList.getNoteCanvas().getScaledWidth() * transform.scale;
            tempMatrix.postTranslate(deltaX, 0);
            deltaX /= (animDuration / 16);

            constrainMatrix(tempMatrix, true, true);

            blockTouch();
            beginZoom();

            workerHandler.obtainMessage(101, tempMatrix).sendToTarget();
            handler.post(slideRunnable);
        }
    }

    /**
     * 动画到下一页的起始位置
     */

    public void animateToPage() {
        MatrixState2 startState = new MatrixState2(this);
        startState.offset = scrollY2;
        startState.matrix.set(transform.matrix);
        startState.scale = transform.scale;
        MatrixState2 endState = new MatrixState2(this);
        // The end offset is the next band's top, truncated to int.
        endState.offset = (int) (scrollY2 + pageHeight);

        float delta = getMoveDelta();
        endState.matrix.set(startState.matrix);
        endState. matrix.postTranslate(elementList.getNoteCanvas().getScaledWidth() * transform.scale, delta-pageHeight * transform.scale);
       
       
        endState.scale = startState.scale;
        // The transition is recorded in history before any animation starts.
        historyManager.putAction(new ShownMatrixTransition(this, startState, endState, 200));
        // If the band is fully visible, scrollToNextPage does the move; otherwise the target also
        // carries the centring shift from getMoveDelta.
        if (delta == 0) {
            scrollToNextPage();
        } else {
            animateTo(endState, 200);
        }
    }

    public void saveState() {
        savedState.matrix.set(transform.matrix);
        savedState.offset = scrollY2;
        savedState.scale = transform.scale;
        stateSaved = true;
    }

    public void restoreState() {
        // After resetState, this animates to the identity matrix at offset 0 and scale 1.
        animateTo(savedState, 200);
        stateSaved = false;
    }

    public boolean isAnimating() {
        return animating;
    }

    void resetState() {
        stateSaved = false;
        savedState.matrix.reset();
        savedState.offset = 0;
        savedState.scale = 1;

        deltaX = 0;
        deltaY = 0;
        deltaScaleX = 0;
        deltaScaleY = 0;
    }

    @Override
    public void setListener(ViewportListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 滑动到某个位置
     */
    void animateTo(MatrixState2 state, int duration) {

        animDuration = duration;
        animStep = 0;
        // The target scale is stored at the start, so transform.scale already holds the end value
        // while the matrix is still animating.
        transform.scale = state. scale;
        startScrollY = state.offset;

        // The duration must be at least 16 for the step count to be nonzero.
        int step = animDuration / 16;

        // 求起始值到终点的路程
        transform.matrix.getValues(matrixValues);
        deltaX = matrixValues[Matrix.MTRANS_X];
        deltaY = matrixValues[Matrix.MTRANS_Y];
        deltaScaleX = matrixValues[Matrix.MSCALE_X];
        deltaScaleY = matrixValues[Matrix.MSCALE_Y];

        state.matrix.getValues(matrixValues);
        // Each delta is (target − current) / step. Example: translate X from 0 to −240 over 200 ms
        // gives −20 per frame.
        deltaX = (matrixValues[Matrix.MTRANS_X] - deltaX) / step;
        deltaY = (matrixValues[Matrix.MTRANS_Y] - deltaY) / step;
        deltaScaleX = (matrixValues[Matrix.MSCALE_X] - deltaScaleX) / step;
        deltaScaleY = (matrixValues[Matrix.MSCALE_Y] - deltaScaleY) / step;

        blockTouch();
        beginZoom();
        tempMatrix.set(state.matrix);
        // The worker receives the constrained copy, while the deltas were computed from the
        // unconstrained target.
        constrainMatrix(tempMatrix, true, true);
        workerHandler.obtainMessage(101, tempMatrix).sendToTarget();
        handler.post(scaleRunnable);

    }

    public void setZoom(float zoom, boolean animate) {
        if (animate) {
            animDuration = 200;
            animStep = 0;
            transform.scale = zoom;
            startScrollY = scrollY2;

            // Only the scale components are animated; the current translation in matrixValues is
            // kept in the target.
            int step = animDuration / 16;

            // 求起始值到终点的路程
            transform.matrix.getValues(matrixValues);
            deltaScaleX = matrixValues[Matrix.MSCALE_X];
            deltaScaleY = matrixValues[Matrix.MSCALE_Y];

            deltaScaleX = (zoom - deltaScaleX) / step;
            deltaScaleY = (zoom - deltaScaleY) / step;

            blockTouch();

            matrixValues[Matrix.MSCALE_X] = zoom;
            matrixValues[Matrix.MSCALE_Y] = zoom;
            
            tempMatrix.setValues(matrixValues);
            constrainMatrix(tempMatrix, true, true);
            beginZoom();
            workerHandler.obtainMessage(101, tempMatrix).sendToTarget();
            handler.post(scaleRunnable);
        } else {

            // Example: current scale 1.5 and zoom 3 zoom about the origin by a factor of 2.
            super.zoomAt(0, 0, zoom / transform.scale);
        }
    }

   

    /**
     * As a DrawableLayer, this view draws nothing onto a host canvas.
     */
    @Override
    public void drawOn(Canvas canvas) {
    }

}
