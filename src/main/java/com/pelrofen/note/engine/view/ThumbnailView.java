/*
 * Shows a scaled copy of a page in a box of at most 250 pixels a side, with drawing paths for a
 * rotation of 0, 90 or -90, and shades the part of the page outside the main view's visible
 * region. onMeasure and onLayout derive one scale that fits the page into the box, and onLayout
 * makes an offscreen bitmap of that size. onDraw renders the page into the bitmap only when the
 * dirty flag is set. As an Observer, update sets that flag and invalidates, so the next draw
 * renders again. The shading is recomputed on every draw from the MatrixManager instance's inverse
 * matrix.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.ViewTransform;

import java.util.Observable;
import java.util.Observer;

public class ThumbnailView extends View implements Observer {
	/**
	 * Static, so the stroke color and width set by any instance apply to all of them.
	 */
	private static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.DITHER_FLAG);
	protected Page page;
	private RectF pageRect = new RectF();
	private float[] matrixValues = new float[16];
	/**
	 * Taken off the handler by cancelCallbacks.
	 */
	private Runnable hideRunnable = new HideThumbnailRunnable(this);
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	private boolean dirty;
	private Matrix matrix;
	private RectF viewRect; // view region
	private ViewTransform transform;
	private float scale;
	private int rotation;
	private MatrixManager viewConfig;
	private RectF tempRect;
	private Handler handler;

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStrokeWidth(12);
		strokePaint.setStyle(Paint.Style.STROKE);
		setStrokeColor(0xFF888888);
		setStrokeWidth(2);
		dirty = true;
		matrix = new Matrix();
		rotation = 0;
		viewConfig = MatrixManager.getInstance();
		tempRect = new RectF();
		handler = new Handler();
	}
	
	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
	}
	
	public void setStrokeWidth(int width) {
		strokePaint.setStrokeWidth(width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		NoteUtils.logInfo("ThumbnailView", "paddingLeft:" + getPaddingLeft());
		MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		// the thumbnail is measured against a fixed 250 x 250 box
		int width = Math.max(250, 0);
		int height = Math.max(250, 0);
		float scale = 1;
		float scaleX = (float) width / page.getBounds().width();
		float scaleY = (float) height / page.getBounds().height();
		scale = Math.min(scaleX, scaleY);
		NoteUtils.logInfo("ThumbnailView", "-------------------------");
		NoteUtils.logInfo("ThumbnailView", "width:"
				+ page.getBounds().width() * scale + getPaddingLeft()
				+ getPaddingRight());
		NoteUtils.logInfo("ThumbnailView", "height:"
				+ page.getBounds().height() * scale + getPaddingTop()
				+ getPaddingBottom());
		NoteUtils.logInfo("ThumbnailView", "scaleX:" + scaleX);
		NoteUtils.logInfo("ThumbnailView", "scaleY:" + scaleY);
		NoteUtils.logInfo("ThumbnailView", "pageWidth:"
				+ page.getBounds().width());
		NoteUtils.logInfo("ThumbnailView", "pageHeight:"
				+ page.getBounds().height());
		// For a quarter turn either way, the measured width and height are swapped.
		if (rotation == 90 || rotation == -90) {
			setMeasuredDimension((int) (page.getBounds().height() * scale
					+ getPaddingTop() + getPaddingBottom()),
					(int) (page.getBounds().width() * scale + getPaddingLeft() + getPaddingRight()));
		} else {
			NoteUtils
					.logInfo(
							"ThumbnailView",
							"setMeasuredDimension() width:"
									+ (page.getBounds().width() * scale
											+ getPaddingLeft() + getPaddingRight())
									+ " height:"
									+ (page.getBounds().height() * scale
											+ getPaddingTop() + getPaddingBottom()));
			setMeasuredDimension((int) (page.getBounds().width() * scale
					+ getPaddingLeft() + getPaddingRight()), (int) (page
					.getBounds().height()
					* scale + getPaddingTop() + getPaddingBottom()));
		}
	}

	@Override
	protected void onLayout(boolean force, int left, int top, int right,
			int bottom) {
		super.onLayout(force, left, top, right, bottom);
		// The bitmap and matrix are rebuilt only when the layout changed, recycling the old bitmap
		// first. The new bitmap covers the content area inside the padding, the scale is
		// recomputed from the laid-out size, and dirty forces a full render.
		if (force) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0);
			matrix = new Matrix();
			transform = new ViewTransform();
			float scaleX;
			float scaleY;
			scaleX = (float) width / page.getBounds().width();
			scaleY = (float) height / page.getBounds().height();
			scale = Math.min(scaleX, scaleY);
			matrix.postScale(scale, scale);
			transform.matrix = matrix;
			transform.scale = scale;
			dirty = true;
		}
		NoteUtils.logInfo("ThumbnailView", "Measure width:" + getMeasuredWidth());
		NoteUtils.logInfo("ThumbnailView", "Measure height:"
				+ getMeasuredHeight());
		NoteUtils.logInfo("ThumbnailView", "layout width:" + getWidth());
		NoteUtils.logInfo("ThumbnailView", "layout height:" + getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		pageRect.set(page.getBounds());
		// The page bounds mapped through the scale matrix give the page area in thumbnail pixels,
		// used as the clip for both canvases.
		matrix.mapRect(pageRect);
		canvas.save();
		if (rotation == 0) {
			canvas.translate(getPaddingLeft(), getPaddingTop());
		} else if (rotation == -90) {
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.rotate(-90, 0, 0);
			canvas.translate(-(page.getBounds().width() * scale), 0);
		} else if (rotation == 90) {
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.rotate(+90, 0, 0);
			canvas.translate(0, -(page.getBounds().height() * scale));
		}
		// clip page border
		canvas.clipRect(pageRect);

		// The bitmap is reset and the page rendered into it; it stays transparent while the page
		// has no renderer.
		if (dirty) {
			bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
							| Paint.DITHER_FLAG));
			bitmap.eraseColor(0);
			bitmapCanvas.save();
			NoteUtils.logInfo("ThumbnailView", "redraw all");
			bitmapCanvas.clipRect(pageRect);
			// The page renders at the size of the scaled page rectangle, and that copy is recycled
			// once drawn into the bitmap.
			Bitmap content = page.renderBitmap((int) pageRect.width(), (int) pageRect.height(), null);
			if (content != null) {
				bitmapCanvas.drawBitmap(content, 0, 0, null);
				content.recycle();
			}
			dirty = false;
		}
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));
		// The cached bitmap is drawn on every pass, so a redraw without update only repeats the
		// shading step.
		canvas.drawBitmap(bitmap, 0, 0, strokePaint);
		// The view region is the screen mapped back to page space through the shared view matrix.
		tempRect.set(0, 0, ViewTransform.getWidth(), ViewTransform.getHeight());
		viewConfig.getInverseMatrix().mapRect(tempRect);
		viewRect = tempRect;
		if (viewRect != null) {
			// Concatenating the scale matrix puts the canvas in page units, matching viewRect; the
			// DIFFERENCE clip then limits the grey fill, alpha 50 of 255, to the page area outside
			// the visible region.
			canvas.concat(matrix);
			canvas.clipRect(viewRect, Region.Op.DIFFERENCE);
			NoteUtils.logInfo("ThumbnailView", "onDraw() mViewRectF:" + viewRect);
			canvas.drawARGB(50, 25, 25, 25);
		}
		canvas.restore();
	}

	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are never consumed, so they pass on to other views.
		return false;
	}

	public void cancelCallbacks() {
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// A pending hide is cancelled whenever the view is shown, so it cannot hide a thumbnail
		// that was just made visible.
		if (visibility == View.VISIBLE) {
			cancelCallbacks();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		NoteUtils.logInfo("ThumbnailView", "update()");
		dirty = true;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Frees the bitmap pixels when the view leaves the window.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
