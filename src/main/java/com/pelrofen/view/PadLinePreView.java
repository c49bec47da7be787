/*
 * Draws the outline of a rectangle given in target-transform coordinates, mapped into this view's
 * source-transform space. It can also dim everything outside a horizontal indicator band, and it
 * turns drags that start inside the outline into pan callbacks. setTransforms must be called
 * before anything draws. setContentSize and setOffset must come before setIndicatorPosition, which
 * reads both. onDraw stores the mapped outline in mappedRect and onTouchEvent hit-tests against
 * that same rectangle, so a drag can only start after at least one draw.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.element.ViewTransform;

public class PadLinePreView extends View {

	private ViewTransform sourceTransform, targetTransform;
	private Matrix viewMatrix;

	/**
	 * Static, so both paints are shared by every instance of this view.
	 */
	private static Paint fillPaint;
	private static Paint strokePaint;
	private Rect tempRect;

	/**
	 * Rectangle in target-transform coordinates; setClipRect copies its values in.
	 */
	private RectF clipRect;
	private RectF highlightRect;
	private RectF mappedRect;
	/**
	 * Indicator band in content coordinates, mapped only through the source matrix when drawn.
	 */
	private RectF indicatorRect;
	private float offset;
	private boolean indicatorVisible;
	private int contentWidth;
	private int contentHeight;
	private float lastTouchX, lastTouchY;
	private boolean dragging;
	private GestureDetector gestureDetector;
	private OnPanListener listener;

	static {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(0x50444444);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(5);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0x909ACD32);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
	}

	public PadLinePreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorVisible = true;
		clipRect = new RectF();
		viewMatrix = new Matrix();
		tempRect = new Rect();
		highlightRect = new RectF();
		mappedRect = new RectF();
		indicatorRect = new RectF();
		gestureDetector = new GestureDetector(context, new GestureHandler(this));
	}

	public void setTransforms(ViewTransform source, ViewTransform target) {
		sourceTransform = source;
		targetTransform = target;
	}

	public void setClipRect(Rect rect) {
		clipRect.set(rect);
	}

	public void setIndicatorPosition(float top) {
		// The band spans the whole content width and is offset tall. Later calls to setContentSize
		// or setOffset do not resize it until this runs again.
		indicatorRect.set(0, top, contentWidth, top + offset);
		postInvalidate();
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setContentSize(int width, int height) {
		contentWidth = width;
		contentHeight = height;
	}

	public void setIndicatorVisible(boolean visible) {
		indicatorVisible = visible;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing can be mapped until both transforms are set.
		if ((sourceTransform == null) || (targetTransform == null)) {
			return;
		}
		mappedRect.set(clipRect);
		// Undoing the target matrix and then applying the source matrix carries the rectangle from
		// target view space into this view's space, so the order of invert and postConcat matters.
		targetTransform.matrix.invert(viewMatrix);
		viewMatrix.postConcat(sourceTransform.matrix);
		viewMatrix.mapRect(mappedRect);
		canvas.drawRect(mappedRect, strokePaint);
		// offset is the band height, so zero or a negative value means there is no band to leave
		// undimmed.
		if (indicatorVisible && (offset > 0)) {
			drawIndicator(canvas);
		}
	}

	// Dims the four areas around the indicator band.
	private void drawIndicator(Canvas canvas) {
		highlightRect.set(indicatorRect);
		Matrix srcMatrix = sourceTransform.matrix;
		srcMatrix.mapRect(highlightRect);
		tempRect.set(0, 0, getWidth(), (int) highlightRect.top);
		canvas.drawRect(tempRect, fillPaint);
		// The two side strips cover only the band's height, so the four rectangles surround the
		// band without covering it.
		tempRect.set(0, (int) highlightRect.top, (int) highlightRect.left,
				(int) highlightRect.bottom);
		canvas.drawRect(tempRect, fillPaint);
		tempRect.set((int) highlightRect.right, (int) highlightRect.top,
				getWidth(), (int) highlightRect.bottom);
		canvas.drawRect(tempRect, fillPaint);
		tempRect.set(0, (int) highlightRect.bottom, getWidth(), getHeight());
		canvas.drawRect(tempRect, fillPaint);
	}

	private boolean handleTouch(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bRet = false;
		float x = event.getX();
		float y = event.getY();
		// The gesture detector sees every event, including those this view does not claim.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (mappedRect.contains(x, y)) {
				dragging = true;
				lastTouchX = x;
				lastTouchY = y;
				// The first argument to onPan is the phase: 0 starts a drag, 1 moves it and 2
				// ends it.
				if (listener != null) {
					listener.onPan(0, 0, 0);
				}
				// Returning true on down is what lets this view receive the following move and up
				// events.
				bRet = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (dragging) {
				dragging = false;
				if (listener != null) {
					listener.onPan(2, 0, 0);
				}
				bRet = true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (dragging) {
				if (listener != null) {
					// Finger movement is in this view's pixels; multiplying by target over source
					// scale converts it to the target's scale. For example, scales 2 and 0.5 give
					// a ratio of 4, so a 10 pixel move reports 40.
					float scaleRatio = targetTransform.scale / sourceTransform.scale;
					float dx = (x - lastTouchX) * scaleRatio;
					float dy = (y - lastTouchY) * scaleRatio;
					listener.onPan(1, dx, dy);
				}
				// The last point advances even without a listener, so each delta covers only one
				// move event.
				lastTouchX = x;
				lastTouchY = y;
				bRet = true;
			}
			break;
		}		
		}
		return bRet;
	}

	public void setListener(OnPanListener listener) {
		this.listener = listener;
	}
}
