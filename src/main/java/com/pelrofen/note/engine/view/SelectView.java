/*
 * Draws a selection rectangle over its parent that the user can drag, resize from its edges and
 * corners, and (with two fingers) scale and rotate, with an optional nine-patch frame, an optional
 * delete icon and dashed snap guides. cropRect is held in an unrotated frame, and rotateMatrix
 * maps touch points into that frame, so hit tests and edits compare against cropRect directly.
 * onTouchEvent sorts each down event into a delete, handle or body gesture and edits cropRect on
 * later events, while two-finger input goes to TwoFingerGestureDetector, which has this view as
 * its ScaleListener2 for onScale. Every edit ends in notifyChange, which maps the rectangle back
 * to view space and reports it with the rotation and a change code to the RegionChangeCallback.
 * Guide positions added before layout are queued in pendingTasks and run in onLayout.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.DrawableIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * stateFlags bits read in this class: 0x1000 turns off bStretch, 0x2000 enables the nine-patch
 * frame and the ratio-lock resize branches, 0x4000 shows and arms the delete icon, and 0x8000 lets
 * a second finger start scale and rotate.
 */
public class SelectView extends View implements ScaleListener2 {

    private static final int[] ENABLED_STATE = new int[]{android.R.attr.state_enabled};
    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    /**
     * Running product of the scale factors that onScale applied; a step that would push it past
     * maxScale is refused as a whole.
     */
    private float scale = 1.0f;
    /**
     * True while rotation is snapped to a multiple of 90; further small turns are collected in
     * residualRotation instead of rotating.
     */
    private boolean rotationAdsorbed = false;
    /**
     * In pixels; 1.5 times this value is also the limit on residualX and residualY before a snap
     * is released.
     */
    private float adsorbThreshold = 15; // 吸附的容许偏差
    /**
     * Four floats form one segment for Canvas.drawLines (start x, start y, end x, end y), filled
     * by setGuideLines.
     */
    private float[] verticalGuides = new float[4]; // 竖向参考线
    private float[] horizontalGuides = new float[4]; // 横向参考线
    /**
     * Grows by the gap between where the finger would put the centre and where the snap holds it;
     * see the overflow check at the end of adsorbToGuides.
     */
    private float residualX; // 由于吸附导致的x的偏移量
    private float residualY; // 同上
    private boolean showVerticalGuide = false;
    private boolean showHorizontalGuide = false;

    /**
     * The constructor replaces this with half the handle drawable's intrinsic width; it is the
     * half-width of each edge's hit band.
     */
    protected int handleWidth = 7;
    protected int handleHeight = 7;
    /**
     * Resize checks use a strict greater-than, so an edited width stays above minWidth and an
     * edited height stays above minHeight.
     */
    protected int minWidth = 30;
    protected int minHeight = 30;
    protected RegionChangeCallback listener;
    /**
     * Rotates by minus the current rotation, so it maps view-space touch points into cropRect's
     * unrotated frame; invertedMatrix is scratch space for notifyChange.
     */
    protected Matrix rotateMatrix;
    protected Matrix invertedMatrix;
    /**
     * cropRect is in the unrotated frame; drawRect is a lazily made scratch rect for the padded
     * nine-patch frame.
     */
    protected RectF cropRect, drawRect;
    protected RectF touchRect;
    /**
     * Set on ACTION_DOWN when the touch lands in deleteRect; it routes the rest of the gesture
     * through the delete branch.
     */
    protected boolean deleteHit;
    /**
     * Once a move leaves deleteRect this turns false and stays false until the next down, so
     * delete fires only if the finger lifts inside the icon.
     */
    private boolean deletePressed;
    /**
     * Edges hit on the last down; a corner sets two flags at once, for example touchLeft and
     * touchTop.
     */
    private boolean touchTop, touchBottom, touchLeft, touchRight;
    private float maxScale = 5.0f;
    private NinePatch ninePatch;
    private int ninePatchPadding;
    private Bitmap bitmap;
    private float rotation;
    private int stateFlags;
    /**
     * Captured from cropRect at a handle's ACTION_DOWN and kept for the whole drag.
     */
    private float aspectRatio; // 定义为宽/高
    /**
     * During a resize this is the corner opposite the touched handle; during a body drag it is the
     * previous finger position.
     */
    private float lastX;
    private float lastY;
    private boolean movingBody;
    private boolean touchingHandle;
    private boolean multiTouch;
    /**
     * Makes the next body move skip its translation, so the jump in reported position when a
     * pointer goes down or up does not move the rectangle.
     */
    private boolean pointerUp;
    private int mode = 103; // 101: 填充选区; 102: 遮罩选区以外的部分
    /**
     * These arrays are scratch buffers reused on every event, and mapPoints overwrites them in
     * place.
     */
    private float[] downPoints = new float[2];
    private float[] secondPoint = new float[2];
    private float[] lastCenter = new float[2];
    private float[] movePoints = new float[2];
    float[] centerPoint = new float[2];
    private float[] cornerStart = new float[2];
    private float[] cornerEnd = new float[2];
    /**
     * Guide edits that arrived while the view had zero width or height; onLayout runs and clears
     * them.
     */
    protected ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Guide positions are stored as fractions of the view size and kept sorted for the binary
     * search in adsorbToGuides; x = 270 on a 1080-wide view is stored as 0.25.
     */
    private List<Float> adsorbXs;
    private List<Float> adsorbYs;
    private Matrix invertMatrix;
    private EventCallback callback;
    private TwoFingerGestureDetector multiTouchHelper;
    /**
     * Handles
     */
    private Drawable topLeftPoint;
    private Drawable topRightPoint;
    private Drawable bottomLeftPoint;
    private Drawable bottomRightPoint;
    private Drawable deleteDrawable;
    private RectF deleteRect;
    private int deleteWidth, deleteHeight;
    /**
     * When nonzero, the icon centre sits deleteOffsetX in from the right edge and deleteOffsetY
     * below the top edge; when zero it is centred on the top edge.
     */
    private int deleteOffsetX;
    private int deleteOffsetY;

    /**
     * Loads the drawables before resetHandles sets their bounds, then keeps half their intrinsic
     * sizes for hit bands and icon centring.
     */
    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        adsorbXs = new ArrayList<Float>();
        adsorbYs = new ArrayList<Float>();
        multiTouchHelper = new TwoFingerGestureDetector(context, this);
        topLeftPoint = getResources().getDrawable(DrawableIds.handlePoint);
        topRightPoint = getResources().getDrawable(DrawableIds.handlePoint);
        bottomLeftPoint = getResources().getDrawable(DrawableIds.handlePoint);
        bottomRightPoint = getResources().getDrawable(DrawableIds.handlePoint);
        deleteDrawable = getResources().getDrawable(DrawableIds.deleteIcon);
        resetHandles();
        handleWidth = topLeftPoint.getIntrinsicWidth() / 2;
        handleHeight = topLeftPoint.getIntrinsicHeight() / 2;
        deleteWidth = deleteDrawable.getIntrinsicWidth() / 2;
        deleteHeight = deleteDrawable.getIntrinsicHeight() / 2;
        Log.d("SelectView", "mPointWidth:" + handleWidth + "|mPointHeight:" + handleHeight + "|mDeleteWidth:" + deleteWidth + "|mDeleteHeight:" + deleteHeight);
    }

    void initRects() {
        cropRect = new RectF();
        touchRect = new RectF();
        deleteRect = new RectF();
        rotateMatrix = new Matrix();
        invertedMatrix = new Matrix();
        invertMatrix = new Matrix();
    }

    /**
     * Bits are only ORed in here; resetFlags clears them all but does not invalidate.
     */
    public void addFlag(int paramInt) {
        this.stateFlags |= paramInt;
        invalidate();
    }

    void resetFlags() {
        this.stateFlags = 0;
    }

    public void setMinSize(int w, int h) {
        this.minHeight = h;
        this.minWidth = w;
    }

    /**
     * Before layout getWidth() is 0, so the position cannot be turned into a fraction yet and a
     * task is queued for onLayout.
     */
    public void addAdsorbX(float x) {
        Log.d("SelectView", "addAdsorbXPoint");
        int w = getWidth();
        if (w > 0) {
            adsorbXs.add(x / w);
            Collections.sort(adsorbXs);
        } else {
            pendingTasks.add(new SelectCRunnable(this, x));
        }
    }

    /**
     * List.remove matches by Float equality of x / w, so the same x at the same width as when
     * added is needed; 270 at width 1080 matches the stored 0.25.
     */
    public void removeAdsorbX(float x) {
        int w = getWidth();
        if (w > 0) {
            if (adsorbXs.remove(x / w)) Collections.sort(adsorbXs);
        } else {
            pendingTasks.add(new SelectDRunnable(this, x));
        }
    }

    /**
     * Tasks already in pendingTasks are not cleared, so positions queued before layout are still
     * added once onLayout runs.
     */
    public void clearAdsorbs() {
        adsorbXs.clear();
        adsorbYs.clear();
    }

    public void addAdsorbY(float y) {
        Log.d("SelectView", "addAdsorbYPoint");
        int h = getHeight();
        if (h > 0) {
            adsorbYs.add(y / h);
            Collections.sort(adsorbYs);
        } else {
            pendingTasks.add(new SelectERunnable(this, y));
        }
    }

    public void removeAdsorbY(float y) {
        int h = getHeight();
        if (h > 0) {
            if (adsorbYs.remove(y / h)) Collections.sort(adsorbYs);
        } else {
            pendingTasks.add(new SelectFRunnable(this, y));
        }
    }

    /**
     * Returns each handle to its enabled state after a press, with bounds at the origin, because
     * drawing places drawables by translating the canvas.
     */
    public void resetHandles() {
        topLeftPoint.setState(ENABLED_STATE);
        topLeftPoint.setBounds(0, 0, topLeftPoint.getIntrinsicWidth(), topLeftPoint.getIntrinsicHeight());
        topRightPoint.setState(ENABLED_STATE);
        topRightPoint.setBounds(0, 0, topRightPoint.getIntrinsicWidth(), topRightPoint.getIntrinsicHeight());
        bottomLeftPoint.setState(ENABLED_STATE);
        bottomLeftPoint.setBounds(0, 0, bottomLeftPoint.getIntrinsicWidth(), bottomLeftPoint.getIntrinsicHeight());
        bottomRightPoint.setState(ENABLED_STATE);
        bottomRightPoint.setBounds(0, 0, bottomRightPoint.getIntrinsicWidth(), bottomRightPoint.getIntrinsicHeight());
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
    }

    /**
     * The frame is drawn only while flag 0x2000 is set.
     */
    public void setNinePatchResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
    }

    public void setDeleteDrawable(Drawable drawable, int offsetX, int offsetY) {
        deleteDrawable = drawable;
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        deleteWidth = drawable.getIntrinsicWidth() / 2;
        deleteHeight = drawable.getIntrinsicHeight() / 2;
        deleteOffsetX = offsetX;
        deleteOffsetY = offsetY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The matrix gets minus the angle so mapping a touch point undoes the on-screen turn; rotation
     * keeps the angle as given, and notifyChange reports it.
     */
    public void setRotationAround(float degrees, float x, float y) {
        rotateMatrix.setRotate(-degrees, x, y); // rotation when user drags is clockwise,
        this.rotation = degrees;
        // yet the drawn canvas will rotate anti-clockwise
    }

    public void setListener(RegionChangeCallback listener) {
        this.listener = listener;
    }

    public void setRect(RectF rectF) {
        // The rect is copied so later edits do not change the caller's object. rotation is reset
        // to 0, and rotateMatrix is reset to match.
        cropRect = new RectF(rectF);
        rotation = 0.0f;
        rotateMatrix.reset();
        invalidate();
    }

    public void setNinePatchPadding(int paramInt) {
        ninePatchPadding = paramInt;
    }

    /**
     * Shading uses view coordinates; the frame and delete icon are drawn through the inverse of
     * rotateMatrix so they turn with the rectangle; guides are drawn after the restore, in
     * unrotated view space.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (mode == 101) {
            canvas.drawRect(cropRect, fillPaint);
        } else if (mode == 102) {
            canvas.save();
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
            canvas.drawPaint(fillPaint);
            canvas.restore();
        }
        canvas.save();
        // On failure invertMatrix keeps its previous value and is used as it is.
        if (!rotateMatrix.invert(invertMatrix)) {
            Log.e("SelectView", "error->can't invert matrix");
        }
        canvas.concat(invertMatrix);
        if ((stateFlags & 0x2000) != 0 && ninePatch != null) {
            if (drawRect == null) {
                drawRect = new RectF();
            }
            drawRect.set(cropRect);
            // The padding grows the frame outward on every side; padding 10 around a 100 by 50
            // rect gives a 120 by 70 frame.
            drawRect.left -= ninePatchPadding;
            drawRect.top -= ninePatchPadding;
            drawRect.right += ninePatchPadding;
            drawRect.bottom += ninePatchPadding;
            ninePatch.draw(canvas, drawRect);
        }

        if ((stateFlags & 0x4000) != 0) {
            canvas.save();
            // The icon's bounds start at 0,0, so subtracting the half sizes puts its centre on the
            // anchor; for a rect from 100 to 300 with top 50 and a 40 by 40 icon, the centred case
            // translates to 180,30.
            if (deleteOffsetX != 0) {
                canvas.translate(cropRect.right - deleteOffsetX - deleteWidth, cropRect.top + deleteOffsetY - deleteHeight);
            } else {
                canvas.translate(cropRect.left + cropRect.width() / 2 - deleteWidth, cropRect.top - deleteHeight);
            }
            deleteDrawable.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        if (showVerticalGuide) canvas.drawLines(verticalGuides, dashPaint);
        if (showHorizontalGuide) canvas.drawLines(horizontalGuides, dashPaint);
    }

    /** ------------onTouch调用顺序如下------------
     1/-----1个手指-----:
     action_down
     摸body
     action_move
     ...
     ...
     action_up
     || 摸边框图标
     action_down
     action_move
     ...
     ...
     action_up
     2/-----2个手指-----:
     action_down
     摸body
     action_pointer_down
     action_move
     ...
     ...
     action_pointer_up
     ...
     ...
     action_up
     --------app交互流程如下----------
     用户在图片上拖动 或 旋转(只有一个手指)
     1，先是固定重心
     2，接着重心跟随
     3，松手时，确认变化
     */
    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Every coordinate below is read after mapping into cropRect's unrotated frame.
        boolean twoFingersDown = false; // 是不是双指操作
        boolean inRegion = false;
        boolean handled = false;
        float x = paramMotionEvent.getX();
        float y = paramMotionEvent.getY();
        MotionEvent event = MotionEvent.obtain(paramMotionEvent);
        if (paramMotionEvent.getPointerCount() == 2) {
            twoFingersDown = true;
        }
        downPoints[0] = event.getX();
        downPoints[1] = event.getY();
        if (twoFingersDown) {
            secondPoint[0] = event.getX(1);
            secondPoint[1] = event.getY(1);
        }

        // When rotation is 0, rotateMatrix is identity after setRect, so mapping can be skipped.
        if (rotation != 0.0f) { // 旋转时，映射touch点坐标
            rotateMatrix.mapPoints(downPoints); // 计算margin相对于parent左上角的坐标
            if (twoFingersDown) {
                rotateMatrix.mapPoints(secondPoint); // second 也是
            }
            x = downPoints[0];
            y = downPoints[1];
        }
        int left, right, top, bottom;
        // These int casts truncate; notifyChange receives them unless a branch refreshes them
        // after editing cropRect.
        left = (int) cropRect.left; // 图片区域的边缘位置信息
        right = (int) cropRect.right;
        top = (int) cropRect.top;
        bottom = (int) cropRect.bottom;
        int cx = (int) cropRect.centerX();
        int cy = (int) cropRect.centerY();
        int hW = handleWidth; // 操作区域的宽，图标宽的一半
        int hH = handleHeight; // 操作区域的高，图标宽为37的话，这个就是18
        boolean canDelete = (stateFlags & 0x4000) != 0; // 可以删除吗？
        boolean canMulti = (stateFlags & 0x8000) != 0; // 可以多指触摸行为？
        /* body感应区是 x=left 到 x=right，y=top 到 y=bottom */
        inRegion = cropRect.contains(x, y); // true的话，说明按在区域内；
        /** 计算4个handles和delete handle的响应区域 */
        int oH = (canDelete) ? Math.max(handleHeight, deleteHeight) : handleHeight;
        touchRect.set(cropRect.left - hW, cropRect.top - oH, cropRect.right + hW, cropRect.bottom + oH);
        int changeMode = 1; // 通知监听者的状态：0 按下，1 移动，2 抬起，3 删除

        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) { // 坐标是 左上是-,右下是+
            // Each edge band is plus or minus hW around the edge and runs past both ends by hH;
            // with left = 100 and hW = 18, touchLeft needs 82 < x < 118.
            touchLeft = x > left - hW && x < left + hW && y > top - hH && y < bottom + hH; // 左边
            touchRight = x > right - hW && x < right + hW && y > top - hH && y < bottom + hH; // 右边
            touchTop = y > top - hH && y < top + hH && x > left - hW && x < right + hW; // 上
            touchBottom = y > bottom - hH && y < bottom + hH && x > left - hW && x < right + hW; // 下
            if (canDelete) { // 处理删除按钮
                if (deleteOffsetX != 0) {
                    deleteRect.set(right - deleteOffsetX - deleteWidth - 5, top + deleteOffsetY - deleteHeight - 5, right - deleteOffsetX + deleteWidth + 5, top + deleteOffsetY + deleteHeight + 5);
                } else {
                    deleteRect.set(cx - deleteWidth, top - deleteHeight, cx + deleteWidth, top + deleteHeight);
                }
                deleteHit = deleteRect.contains(x, y); // 那就是已选中删除
            }
            // left, top, right, bottom 都是false的话，说明未在图标上操作。
            touchingHandle = touchLeft || touchRight || touchTop || touchBottom; // 只要在左上或左下，说明可以操作调整大小\透视变换
            // A body drag starts only when no edge or corner band was hit, so handles win where
            // they overlap the body.
            if (!touchingHandle && cropRect.contains(x, y)) { // 碰触在region
                movingBody = true;
            }
            // Returning false on ACTION_DOWN means Android sends this view no further events of
            // the gesture.
            if (!deleteHit && !touchingHandle && !movingBody) { // 没碰到handle 也没碰到body 也未删除。ACTION_MOVE/UP 也就不走了
                return false;
            }
        }
        /** 负责 删除 操作的触点事件处理 */
        if (deleteHit) {
            Log.d("SelectView", "delete");
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    deletePressed = true; // 被按
                    break;
                case MotionEvent.ACTION_UP: // 决定删除
                    deleteHit = false; // 消除delete
                    if (deletePressed) {
                        // Change code 3 is sent with the current rect, and only when the finger
                        // lifts inside the icon.
                        notifyChange(left, top, right - left, bottom - top, rotateMatrix, 3); // 通知删除
                    }
                    deletePressed = false;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The non-short-circuit AND keeps deletePressed false once it has turned
                    // false.
                    deletePressed = deleteRect.contains(x, y) & deletePressed; // 指移动，button变未被按
                    return true;
            }
        }
        /** 负责 拖动handles 来调整大小 的触点事件处理 */
        if (touchingHandle) { // 碰到handle了
            // Four resize branches follow: lock plus stretch moves edges freely, stretch alone
            // moves only corners, lock alone projects a corner onto the aspect line, and neither
            // also projects, with the minimum sizes matched to the ratio.
            boolean bHitLockRatio = (stateFlags & 0x2000) != 0; // 需要维持原始宽高吗？
            boolean bStretch = (stateFlags & 0x1000) == 0; // 变形调整大小很正常。
            int wo = minWidth;
            int ho = minHeight;
            switch (paramMotionEvent.getAction() & 0xff) {
                case MotionEvent.ACTION_DOWN:
                    changeMode = 0;
                    // The anchor becomes the corner opposite the touch; a touch right of centre
                    // gives s1 = -1, so on a rect from 100 to 300 lastX ends at 100.
                    lastX = cropRect.centerX(); // 选择框中心
                    lastY = cropRect.centerY();
                    float s1 = x - lastX > 0 ? -1 : 1; // 右象限，-1，否则
                    float s2 = y - lastY > 0 ? -1 : 1;
                    lastX += s1 * cropRect.width() / 2;
                    lastY += s2 * cropRect.height() / 2;
                    aspectRatio = cropRect.width() / cropRect.height();
                    break;
                case MotionEvent.ACTION_MOVE:
                    changeMode = 1;
                    if (bHitLockRatio && bStretch) {
                        // An edge follows the finger only while the opposite edge stays more than
                        // the minimum away; with right = 300 and minWidth 30, left can go up to
                        // 269.
                        if (touchLeft && right - x > wo) { // 向左侧移动，切左侧拖动handle时
                            cropRect.left = x;
                        }
                        if (touchRight && x - left > wo) { // 向右侧移动，切右侧拖动handle时
                            cropRect.right = x;
                        }
                        if (touchTop && bottom - y > ho) { // 向上移动，切上方拖动handle时
                            cropRect.top = y;
                        }
                        if (touchBottom && y - top > ho) { // 向下移动，切下方拖动handle时
                            cropRect.bottom = y;
                        }
                    } else if (bStretch) { // 拖动handle，可以拉伸
                        // Only corners move in this branch; a touch on a single edge band changes
                        // nothing.
                        if (touchLeft && touchTop && right - x > wo && bottom - y > ho) { // 左上
                            topLeftPoint.setState(PRESSED_STATE);
                            cropRect.left = x;
                            cropRect.top = y;
                        } else if (touchLeft && touchBottom && y - top > ho && right - x > wo) { // 左下
                            bottomLeftPoint.setState(PRESSED_STATE);
                            cropRect.left = x;
                            cropRect.bottom = y;
                        } else if (touchRight && touchTop && x - left > wo && bottom - y > ho) { // 右上
                            topRightPoint.setState(PRESSED_STATE);
                            cropRect.right = x;
                            cropRect.top = y;
                        } else if (touchRight && touchBottom && y - top > ho && x - left > wo) { // 右下
                            bottomRightPoint.setState(PRESSED_STATE);
                            cropRect.right = x;
                            cropRect.bottom = y;
                        }
                    } else if (bHitLockRatio) {
                        // The y check keeps the slope below from dividing by zero; the x check
                        // skips a finger level with the anchor.
                        if (lastX == x || lastY == y) {
                            Log.d("SelectView", "start break");
                            break;
                        }
                        // p is dx/dy from the anchor; if abs(p) is below aspectRatio, x is kept
                        // and y derived, otherwise y is kept and x derived. With anchor 100,100,
                        // ratio 2 and finger 300,180, p = 2.5, so fixedX = 100 + 80 * 2 = 260,
                        // giving 160 by 80.
                        float p = (x - lastX) / (y - lastY);
                        float s3 = p < 0 ? -1 : 1; // 1为第一\四象限
                        float fixedX;
                        float fixedY;
                        if (Math.abs(p) < aspectRatio) { // tan \fai < mProportion => fai < try(mProportion)
                            fixedY = lastY + s3 * ((x - lastX) / aspectRatio);
                            fixedX = x;
                        } else {
                            fixedX = lastX + s3 * ((y - lastY) * aspectRatio);
                            fixedY = y;
                        }
                        Log.d("SelectView", "mProportion:" + aspectRatio + "|p:" + p + "|fixedX:" + fixedX + "|fixedY:" + fixedY);
                        if (touchLeft && touchTop) { // 左上
                            topLeftPoint.setState(PRESSED_STATE);
                            if (right - fixedX > wo && bottom - fixedY > ho) {
                                cropRect.left = fixedX;
                                cropRect.top = fixedY;
                            }
                        } else if (touchLeft && touchBottom) { // 左下
                            bottomLeftPoint.setState(PRESSED_STATE);
                            if (fixedY - top > ho && right - fixedX > wo) {
                                cropRect.left = fixedX;
                                cropRect.bottom = fixedY;
                            }
                        } else if (touchRight && touchTop) { // 右上
                            topRightPoint.setState(PRESSED_STATE);
                            if (fixedX - left > wo && bottom - fixedY > ho) {
                                cropRect.right = fixedX;
                                cropRect.top = fixedY;
                            }
                        } else if (touchRight && touchBottom) { // 右下
                            bottomRightPoint.setState(PRESSED_STATE);
                            if (fixedY - top > ho && fixedX - left > wo) {
                                cropRect.right = fixedX;
                                cropRect.bottom = fixedY;
                            }
                        } else {
                            Log.d("SelectView", "move freely");
                            wo = minWidth;
                            ho = minHeight;
                            if (touchLeft && right - x > wo) { // 收集参数
                                cropRect.left = x;
                            }
                            if (touchRight && x - left > wo) {
                                cropRect.right = x;
                            }
                            if (touchTop && bottom - y > ho) {
                                cropRect.top = y;
                            }
                            if (touchBottom && y - top > ho) {
                                cropRect.bottom = y;
                            }
                        }
                    } else {
                        // The smaller minimum is kept and the other derived from the ratio; 30 by
                        // 30 at ratio 2 becomes a minimum width of 60.
                        if (wo < ho) {
                            ho = (int) (wo / aspectRatio);
                        } else {
                            wo = (int) (ho * aspectRatio);
                        }
                        if (lastX == x || lastY == y) {
                            Log.d("SelectView", "start break");
                            break;
                        }
                        float p = (x - lastX) / (y - lastY);
                        // The guard above excludes dx = 0, so p is nonzero and s5 is exactly plus
                        // or minus 1.
                        float s5 = p / Math.abs(p);
                        float fixedX, fixedY;
                        if (Math.abs(p) < aspectRatio) {
                            fixedX = x;
                            fixedY = lastY + s5 * ((x - lastX) / aspectRatio);
                        } else {
                            fixedY = y;
                            fixedX = lastX + s5 * ((y - lastY) * aspectRatio);
                        }
                        if (touchLeft && touchTop) {
                            topLeftPoint.setState(PRESSED_STATE);
                            if (right - fixedX > wo && bottom - fixedY > ho) {
                                cropRect.left = fixedX;
                                cropRect.top = fixedY;
                            }
                        } else if (touchLeft && touchBottom) {
                            bottomLeftPoint.setState(PRESSED_STATE);
                            if (fixedY - top > ho && right - fixedX > wo) {
                                cropRect.left = fixedX;
                                cropRect.bottom = fixedY;
                            }
                        } else if (touchRight && touchTop) {
                            topRightPoint.setState(PRESSED_STATE);
                            if (fixedX - left > wo && bottom - fixedY > ho) {
                                cropRect.right = fixedX;
                                cropRect.top = fixedY;
                            }
                        } else if (touchRight && touchBottom) {
                            bottomRightPoint.setState(PRESSED_STATE);
                            if (fixedY - top > ho && fixedX - left > wo) {
                                cropRect.right = fixedX;
                                cropRect.bottom = fixedY;
                            }
                        }
                    }
                    // Refreshed so notifyChange reports the edited rect rather than the one from
                    // before the move.
                    left = (int) cropRect.left;
                    right = (int) cropRect.right;
                    top = (int) cropRect.top;
                    bottom = (int) cropRect.bottom;
                    break;
                case MotionEvent.ACTION_UP:
                    changeMode = 2;
                    resetHandles();
                    break;
                // Lifting a second finger ends handle mode for the rest of the gesture.
                case MotionEvent.ACTION_POINTER_UP:
                    touchingHandle = false;
                    break;
            }
            // Sent on every handle event: code 0 on down, 1 on move, 2 on up.
            notifyChange(left, top, right - left, bottom - top, rotateMatrix, changeMode);
            invalidate();
            handled = true;
        }
        /** 负责 拖动区域 来移动位置 的触点事件处理 */
        if (movingBody) { // 在身体内，拖动，移动区域位置
            switch (paramMotionEvent.getAction() & 0xff) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("SelectView", "Change Position>>>ACTION DOWN");
                    // Here lastX is the finger itself, unlike the resize branch, where it is the
                    // anchor corner.
                    lastX = x; // 获取到最后点在区域内位置
                    lastY = y;
                    changeMode = 0; // 预备中，可发现，最后一次应该是ACTION_UP
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("SelectView", "Change Position>>>ACTION MOVE>>>mLastX:" + lastX + "|mLastY:" + lastY + "|x:" + x + "|y:" + y + "|pointerUp:" + pointerUp + "|mMultiTouch:" + multiTouch);
                    if (pointerUp) { // 多指，此前抬起了其他手指
                        pointerUp = false;
                    } else if (!multiTouch) { // 没有多指操作:单指移动区域
                        // lastCenter is the current centre; movePoints is the proposed centre
                        // after this move, both in the unrotated frame.
                        lastCenter[0] = cx;
                        lastCenter[1] = cy;
                        movePoints[0] = cx + x - lastX; //　移动其中心点
                        movePoints[1] = cy + y - lastY;
                        if (!adsorbToGuides(x, y)) { // 未吸附时直接平移cropRect
                            cropRect.offset(x - lastX, y - lastY);
                            left = (int) cropRect.left;
                            right = (int) cropRect.right;
                            top = (int) cropRect.top;
                            bottom = (int) cropRect.bottom;
                        }
                    }
                    lastX = x;
                    lastY = y;
                    changeMode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // 非第一个手指按下
                    Log.d("SelectView", "Change Position>>>POINTER DOWN");
                    // Two-finger mode needs flag 0x8000 and at least one finger inside the rect.
                    multiTouch = twoFingersDown && canMulti && (cropRect.contains(secondPoint[0], secondPoint[1]) || inRegion);
                    // Reset so the next single-finger move measures from the current finger
                    // position.
                    lastX = x;
                    lastY = y;
                    pointerUp = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.d("SelectView", "Change Position>>>POINTER UP");
                    multiTouch = false;
                    multiTouchHelper.reset();
                    pointerUp = true;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.d("SelectView", "Change Position>>>ACTION UP");
                    changeMode = 2;
                    movingBody = false; // 不在body内拖动区域位置了
                    showVerticalGuide = false;
                    showHorizontalGuide = false; // 参考线不显示了
                    break;
            }
            // While multiTouch is on, events go to the detector and onScale reports changes, so no
            // notifyChange is sent here.
            if (multiTouch) {
                Log.d("SelectView", "multiTouch");
                multiTouchHelper.onTouchEvent(paramMotionEvent);
                // Two-finger mode and the body drag end once neither finger is inside the rect.
                if (!inRegion && !cropRect.contains(secondPoint[0], secondPoint[1])) {
                    multiTouch = false;
                    movingBody = false;
                }
            } else {
                notifyChange(left, top, right - left, bottom - top, rotateMatrix, changeMode);
            }
            invalidate();
            handled = true;
        }
        // A gesture that no branch claimed hides the guides.
        if (!handled) {
            showVerticalGuide = false;
            showHorizontalGuide = false;
            invalidate();
        }
        return handled;
    }

    /**
     * Maps both corners through the inverse of matrix into view space and takes their midpoint as
     * the on-screen centre, then reports an unrotated width by height box centred there; with
     * identity, x equals left. Integer halving drops a pixel for odd sizes.
     */
    protected void notifyChange(int left, int top, int width, int height, Matrix matrix, int paramInt) {
        matrix.invert(invertedMatrix);
        cornerStart[0] = left;
        cornerStart[1] = top;
        cornerEnd[0] = left + width;
        cornerEnd[1] = top + height;
        invertedMatrix.mapPoints(cornerStart);
        invertedMatrix.mapPoints(cornerEnd);
        centerPoint[0] = (cornerStart[0] + cornerEnd[0]) / 2;
        centerPoint[1] = (cornerStart[1] + cornerEnd[1]) / 2;
        int x = (int) (centerPoint[0] - width / 2);
        int y = (int) (centerPoint[1] - height / 2);
        if (this.listener != null) {
            // With no listener set, the change is not reported.
            this.listener.onRegionChanged(x, y, width, height, rotation, paramInt);
        }
    }

    @Override
    public boolean onScale(float scaleFactor, float rotationDegrees, float pivotX, float pivotY) {
        Log.d("SelectView", "scale and rotate>>>scale:" + scaleFactor + "|rotate:" + rotationDegrees + "|center:" + pivotX + "," + pivotY);
        Matrix matrix = new Matrix(rotateMatrix);
        float[] point = new float[]{pivotX, pivotY};
        matrix.mapPoints(point);
        if (scaleFactor != 0.0f && scaleFactor != 1.0f) {
            float scale = this.scale * scaleFactor;
            if (scale > maxScale) {
                return false;
            }
            this.scale = scale;
            float x = point[0];
            float y = point[1];
            float newW = cropRect.width() * scaleFactor;
            float newH = cropRect.height() * scaleFactor;
            // Keeps the pivot fixed: for a rect from 100 to 300, pivot 150 and factor 2, xRatio is
            // 0.25 and newW 400, so left becomes 50 and right 450.
            float xRatio = (x - cropRect.left) / cropRect.width();
            float yRatio = (y - cropRect.top) / cropRect.height();
            cropRect.left = x - newW * xRatio;
            cropRect.right = x + newW * (1 - xRatio);
            cropRect.top = y - newH * yRatio;
            cropRect.bottom = y + newH * (1 - yRatio);
        }
        if (rotationDegrees != 0.0f) {
            matrix.mapPoints(new float[]{cropRect.centerX(), cropRect.centerY()});
            // adsorbRotation updates rotation, and the matrix turns by old minus new, because it
            // holds the negated angle; going from 10 to 12 degrees post-rotates by -2 about the
            // pivot.
            float tempRot = rotation;
            adsorbRotation(rotationDegrees);
            rotationDegrees = tempRot - rotation;
            if (rotationDegrees != 0.0f) {
                rotateMatrix.postRotate(rotationDegrees, point[0], point[1]);
            }
            Log.d("SelectView", "mDrawingRect:" + cropRect.toString());
        }
        // Reported with change code 1, the same as a move.
        notifyChange((int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height(), rotateMatrix, 1);
        return true;
    }

    /**
     * Rounds the new angle, takes its remainder in [0, 90) and guesses the nearest multiple of 90.
     * From 84 with a +2 turn, target 86 and remainder 86 give 90, so it snaps; from 94 with a -1
     * turn, target 93 and remainder 3 give 90 and also snap.
     */
    boolean adsorbRotation(float rotation1) {
        boolean adsorbFinish = false;
        int target = Math.round(rotation + rotation1); // 最后的旋转角，整数
        int remai = target % 90;
        target = 90 * (target / 90 + ((int) (4 * Math.signum(rotation1)) + remai) / 90); // 猜测值
        if (remai < 0) {
            remai += 360;
            remai = remai % 90; // 补正
        }
        // A snap happens only when turning toward the multiple; at 86, a negative turn does not
        // snap.
        if ((rotation1 > 0 && remai > 85) || (rotation1 < 0 && remai < 5)) { // 和当前方向一致 && 目标位置增量接近90°
            rotation = target;
            rotationAdsorbed = true; // 、吸附了
            adsorbFinish = true;
            Log.d("SelectView", "determineAdsorption true>>>targetInt:" + target);
        } else if (!rotationAdsorbed) { // 未吸附 。吸附时，直接让rotation=target
            rotation += rotation1;
        } else { // 已吸附
            // While snapped, turns add up here and rotation stays put, so onScale applies no turn
            // until the sum passes 3 degrees and the snap is released.
            residualRotation += rotation1;
            if (Math.abs(residualRotation) > 3) {
                rotation += residualRotation;
                residualRotation = 0;
                rotationAdsorbed = false; // 取消吸附状态
                adsorbFinish = false;
            }
        }
        return adsorbFinish;
    }

    private float residualRotation;

    /**
     * Maps the proposed centre through invertMatrix, as last set in onDraw, into view space and
     * compares it with guide positions scaled to the view size. A snapped point is mapped back by
     * rotateMatrix, and cropRect is offset so its centre lands there.
     */
    boolean adsorbToGuides(float mx, float my) {
        int w = getWidth();
        int h = getHeight();
        float lastXs = movePoints[0]; // 记录初始值，相对于parent的
        float lastYs = movePoints[1];
        invertMatrix.mapPoints(movePoints); // 相对于图像的坐标
        float centerX = lastCenter[0];
        float centerY = lastCenter[1];
        /** 等效暂时性的坐标*/
        float x = movePoints[0];
        float y = movePoints[1];
        /** 查x证吸附结果 begin */
        float adsorbedX = x;
        boolean xAdsorbed = false;
        boolean yAdsorbed = false;
        int size = adsorbXs.size();
        int low = 0;
        int high = size;
        int middle = (low + high) / 2;
        // 二分法，找最近的xAdsorbe的值
        while (low != high) {
            middle = (low + high) / 2;
            // An exact match counts as snapped with no change in position.
            if (adsorbXs.get(middle) * w == x) { // 就他了
                adsorbedX = x; // 不需要吸附
                xAdsorbed = true;
                break;
            }
            if (adsorbXs.get(middle) * w > x) {
                high = middle; // 中间值大，高=middle
                continue;
            }
            if (low != middle) {
                low = middle; // 中间值小
                continue;
            }
            low = middle + 1;
        }
        if (!xAdsorbed) {
            if (middle < adsorbXs.size() && Math.abs(adsorbXs.get(middle) * w - x) < adsorbThreshold) { // 近了
                adsorbedX = adsorbXs.get(middle) * w;
                xAdsorbed = true;
            } else if (middle < adsorbXs.size() - 1 && Math.abs(adsorbXs.get(middle + 1) * w - x) < adsorbThreshold) { // 近了
                adsorbedX = adsorbXs.get(middle + 1) * w;
                xAdsorbed = true;
            }
        }
        /** y证吸附结果 begin */
        float adsorbedY = y;
        size = adsorbYs.size();
        low = 0;
        high = size;
        middle = (low + high) / 2;
        while (low != high) {
            middle = (low + high) / 2;
            if (adsorbYs.get(middle) * h == y) {
                adsorbedY = y;
                yAdsorbed = true;
                break;
            }
            if (adsorbYs.get(middle) * h > y) {
                high = middle;
                continue;
            }
            if (low != middle) {
                low = middle;
                continue;
            }
            low = middle + 1;
        }
        if (!yAdsorbed) {
            if (middle < adsorbYs.size() && Math.abs(adsorbYs.get(middle) * h - y) < adsorbThreshold) { // 近了
                adsorbedY = adsorbYs.get(middle) * h;
                yAdsorbed = true;
            } else if (middle < adsorbYs.size() - 1 && Math.abs(adsorbYs.get(middle + 1) * h - y) < adsorbThreshold) { // 近了
                adsorbedY = adsorbYs.get(middle + 1) * h;
                yAdsorbed = true;
            }
        }
        /** 两个值有任何一个需要吸附 */
        if (xAdsorbed && yAdsorbed) {
            movePoints[0] = adsorbedX;
            movePoints[1] = adsorbedY;
            rotateMatrix.mapPoints(movePoints);
            // The offset runs from the old centre to the snapped centre, so cropRect is moved here
            // and the caller skips its plain offset.
            cropRect.offset(movePoints[0] - centerX, movePoints[1] - centerY);
            residualX += lastXs - movePoints[0];
            residualY += lastYs - movePoints[1];
            setGuideLines(adsorbedX, adsorbedY);
        } else if (xAdsorbed) {
            movePoints[0] = adsorbedX;
            movePoints[1] = adsorbedY;
            rotateMatrix.mapPoints(movePoints);
            cropRect.offset(movePoints[0] - centerX, movePoints[1] - centerY);
            residualX += lastXs - movePoints[0];
            setGuideLines(adsorbedX, Float.NaN);
        } else if (yAdsorbed) {
            movePoints[0] = adsorbedX;
            movePoints[1] = adsorbedY;
            rotateMatrix.mapPoints(movePoints);
            cropRect.offset(movePoints[0] - centerX, movePoints[1] - centerY);
            residualY += lastYs - movePoints[1];
            setGuideLines(Float.NaN, adsorbedY);
        } else {
            showVerticalGuide = false;
            showHorizontalGuide = false;
        }
        /** 超长处理 */
        if (Math.abs(residualX) > 1.5f * adsorbThreshold) {
            cropRect.offset(residualX, 0);
            residualX = 0;
            showVerticalGuide = false;
        }
        if (Math.abs(residualY) > 1.5f * adsorbThreshold) {
            cropRect.offset(0, residualY);
            residualY = 0;
            showHorizontalGuide = false;
        }
        // True tells onTouchEvent that cropRect was already moved.
        return xAdsorbed || yAdsorbed;
    }

    /** Set two guide lines. */
    void setGuideLines(float x, float y) {
        // NaN marks an axis with no guide; a vertical guide spans the full measured height at x.
        if (!Float.isNaN(x)) {
            verticalGuides[0] = x;
            verticalGuides[1] = 0;
            verticalGuides[2] = x;
            verticalGuides[3] = getMeasuredHeight();
            showVerticalGuide = true;
        } else {
            showVerticalGuide = false;
        }
        if (!Float.isNaN(y)) {
            horizontalGuides[0] = 0;
            horizontalGuides[1] = y;
            horizontalGuides[2] = getMeasuredWidth();
            horizontalGuides[3] = y;
            showHorizontalGuide = true;
        } else {
            showHorizontalGuide = false;
        }
    }

    /** 通知当前区域并显示 */
    public void show() {
        // The region is reported with code 1 before the view becomes visible.
        notifyChange((int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height(), rotateMatrix, 1);
        setVisibility(VISIBLE);
    }

    /** 通知回调后隐藏 */
    public void hide() {
        if (callback != null) callback.onEvent();
        setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (Runnable task : pendingTasks) {
            task.run();
        }
        pendingTasks.clear();
    }

    /**
     * Paints are static, so they are shared by every instance; fillPaint is a translucent grey
     * fill used for shading.
     */
    private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
    private static Paint dashPaint;
    private static Paint borderPaint;

    static {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x90444444);
        fillPaint.setStrokeWidth(5);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xffffff00); // yellow
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(0x60ff3030);
        dashPaint.setStyle(Paint.Style.STROKE); // 不要填充的
        // Dashes are 10 pixels on and 10 off, with a phase of 1.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 1));
        dashPaint.setStrokeWidth(3);
    }

}
