/*
 * A draggable handle on the right edge of a view. Once snapped in, it shades a strip one line high
 * below itself and reports that strip. Touches go first to a gesture detector, and those it leaves
 * drive the drag: a down on the handle starts it, and moves slide the handle sideways but no
 * further left than the view's center. On release, a fast rightward fling or a position within 0.8
 * margins of the edge sends the handle back to the edge. Otherwise it snaps to one margin from the
 * edge or stays where it is, and in both cases notifies the listeners.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;

import com.pelrofen.note.engine.DrawableIds;
import com.pelrofen.note.engine.NoteUtils;

public class TowView extends View {
	private static final int[] enabledState = { android.R.attr.state_enabled };
	private static final int[] pressedState = { android.R.attr.state_pressed };
	/**
	 * Handle position in view coordinates; its size stays the drawable's intrinsic size while its
	 * left edge moves.
	 */
	Rect handleRect;
	private Rect dirtyRect;
	private Drawable handleDrawable;
	private int lastTouchX;
	private Transformation transformation;
	private VelocityTracker velocityTracker;
	private int edgeMargin; // 手柄和边界的边距
	private int minFlingVelocity; // 产生移动的最小速度
	private int maxFlingVelocity; // 产生移动的最大速度
	private static Paint maskPaint;
	private int lineHeight;
	private int lineOffset;
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener;
	private boolean dragging;
	/**
	 * True while the handle is docked in from the edge; it turns on the shaded strip and stops
	 * layout from moving the handle back.
	 */
	boolean snapped;
	private Rect moveNextRect;
	private Handler handler;
	private RectChangedCallback moveListener;
	private FlagCallback stateListener;

	static {
		// One paint shared by every instance: grey at alpha 50 of 255, used for the strip under
		// the handle.
		maskPaint = new Paint();
		maskPaint.setColor(0xff888888);
		maskPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
		maskPaint.setAlpha(50);
	}

	public TowView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		gestureListener = new TowGestureListener(this);
		edgeMargin = 60;
		handleDrawable = getResources().getDrawable(DrawableIds.towHandle);
		handleDrawable.setState(enabledState);
		handleRect = new Rect(0, 0, handleDrawable.getIntrinsicWidth(),
				handleDrawable.getIntrinsicHeight());
		handleDrawable.setBounds(0, 0, handleDrawable.getIntrinsicWidth(),
				handleDrawable.getIntrinsicHeight());
		// The compound assignment truncates: 60 at density 2.75 gives 165, and at 1.5 gives 90.
		edgeMargin *= getResources().getDisplayMetrics().density;
		dirtyRect = new Rect();
		moveNextRect = new Rect();
		transformation = new Transformation();
		gestureDetector = new GestureDetector(gestureListener);
		// In pixels per second, to match computeCurrentVelocity(1000) in the up handler; it is not
		// scaled by density.
		minFlingVelocity = 1700;
		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		handler = new Handler();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		moveNextRect.set(l, t, r, lineHeight);
		// Unless snapped, a layout change parks the handle half past the right edge, for example
		// left 1040 for an 80 px handle in a 1080 px view.
		if (changed && !snapped)
			handleRect.offsetTo(getWidth() - handleRect.width() / 2, handleRect.top);
	}

	@Override
	public void onDraw(Canvas canvas) {
		System.currentTimeMillis();
		canvas.save();
		if (dragging || snapped) {
			// The strip starts at whichever is further left, the handle's center or the snap line.
			// It runs to the right edge just below the handle and is one line high.
			moveNextRect.left = Math.min(handleRect.centerX(), getSnapX());
			moveNextRect.top = handleRect.top + handleDrawable.getIntrinsicHeight();
			NoteUtils.logInfo("AttachLineView", "mMoveNextRect.top:" + moveNextRect.top);
			moveNextRect.right = getWidth();
			moveNextRect.bottom = moveNextRect.top + lineHeight;

			canvas.drawRect(moveNextRect, maskPaint);
		}
		// 移动画布到手柄可以出现的区域
		canvas.translate(handleRect.left, handleRect.top);
		handleDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		boolean flag = true;
		int x = (int) motionevent.getX();
		int y = (int) motionevent.getY();
		handler.removeMessages(0);
		// Cleared on every event and set again only by a move that slides the handle, so after an
		// up the strip is drawn only if the handle is snapped.
		dragging = false;
		// Events the gesture detector consumes skip the drag logic and return true.
		if (!gestureDetector.onTouchEvent(motionevent)) {
			if (velocityTracker == null)
				velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(motionevent);
			switch (motionevent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down outside the handle falls through and returns false, so this view does not
				// get the rest of that gesture.
				if (handleRect.contains(x, y)) {
					lastTouchX = x;
					dirtyRect.set(handleRect);
					invalidate(handleRect);
					return flag;
				}
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				NoteUtils.logInfo("AttachLineView", "xVelocity:" + velocityTracker.getXVelocity() +
						" mMinimumFlingVelocity:" + minFlingVelocity);
				// Velocity is in px/s, capped at the system maximum; above 1700 rightwards, the
				// handle returns to the edge wherever it is.
				if (velocityTracker.getXVelocity() > (float) minFlingVelocity) {
					snapToRight();
					invalidate();
					flag = false;
				}else if (handleRect.centerX() > getFractionX(0.8F)) {
					snapToRight();
					invalidate();
					flag = false;
				} else if (handleRect.centerX() < getFractionX(0.8F)
						&& handleRect.centerX() > getSnapX()) {
					snapToCenter();
					invalidate();
					flag = false;
				}else {
					snapped = true;
					if (stateListener != null)
						stateListener.onToggle(true);
					if (moveListener != null){
						NoteUtils.logInfo("AttachLineView", "newMoveRectF:" + getMoveRect());
						moveListener.onRectChange(getMoveRect());
					}
					flag = false;
				}
				
				velocityTracker.recycle();
				velocityTracker = VelocityTracker.obtain();
				// -1 marks that no drag is in progress, so moves after an up are ignored until a
				// down lands on the handle.
				lastTouchX = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastTouchX >= 0) {
					int dx = x - lastTouchX;
					handleRect.offset(dx, 0);
					// Keeps the handle's center from passing left of the view's center.
					if (handleRect.centerX() < getCenterX()) {
						int width = handleRect.width();
						handleRect.left = getCenterX() - width / 2;
						handleRect.right = handleRect.left + width;
					}
					dragging = true;
					lastTouchX = x;
					dirtyRect.union(handleRect);
					invalidate();
					dirtyRect.set(handleRect);
					return flag;
				}
				break;
			}
			flag = false;
		}
		return flag;
	}

	/**
	 * Centers the handle on the line one margin from the right edge, marks it snapped, and reports
	 * true and the strip rect to the listeners.
	 */
	final void snapToCenter() {
		int width = handleRect.width();
		handleRect.left = getSnapX() - width / 2;
		handleRect.right = handleRect.left + width;
		snapped = true;
		if (stateListener != null)
			stateListener.onToggle(true);
		if (moveListener != null){
			NoteUtils.logInfo("AttachLineView", "newMoveRectF:" + getMoveRect());
			moveListener.onRectChange(getMoveRect());
		}
	}

	/**
	 * Parks the handle half past the right edge, as layout does, and reports false to the state
	 * listener; no strip is reported.
	 */
	void snapToRight() {
		int width = handleRect.width();
		handleRect.left = getWidth() - width / 2;
		handleRect.right = handleRect.left + width;
		snapped = false;
		if (stateListener != null)
			stateListener.onToggle(false);
	}

	private int getCenterX() {
		return getWidth() / 2;
	}

	/**
	 * Returns the x that lies the given fraction of a margin in from the right edge; for example,
	 * 0.8 with width 1080 and margin 165 gives 948.
	 */
	private int getFractionX(float fraction) {
		return (int) ((float) getWidth() - (float) edgeMargin * fraction);
	}

	private int getSnapX() {
		return getWidth() - edgeMargin;
	}
	
	/**
	 * Since onDraw places the strip just below the handle, shifting it up by the handle's height
	 * and down by lineOffset makes it start at the handle's top plus lineOffset.
	 */
	private RectF getMoveRect(){
		RectF newMoveRectF = new RectF(moveNextRect);
		newMoveRectF.offset(0, -handleDrawable.getIntrinsicHeight());
		newMoveRectF.offset(0, lineOffset);
		return newMoveRectF;
	}
	public int getHandleHeight(){
		return handleDrawable.getIntrinsicHeight();
	}
}
