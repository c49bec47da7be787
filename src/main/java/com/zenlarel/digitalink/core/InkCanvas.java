/*
 * Wraps a native ink-rendering canvas that is addressed by an int handle. It uses bitmap mode
 * unless glInit has run, which sets mUseGL for the rest of the object's life. Public methods
 * forward to native calls with the handle, choosing the bitmap or gl variant by mUseGL. In bitmap
 * mode drawPoint renders at once and reports dirty bounds; in GL mode drawPoint only queues
 * points, and drawFrame must be called to render them. Both initializers read each pen type's
 * width range back from native code into PenType, and setDpi repeats this and notifies PenType
 * listeners.
 */
package com.zenlarel.digitalink.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelrofen.note.engine.NoteUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InkCanvas {
	/**
	 * Native canvas handle; 0 means not initialized or already released. It is set by init, glInit
	 * and glRestore, zeroed by recycleCanvas and finalize, and passed to every native call.
	 */
	private int mNativeCanvas;
	
	private static String TAG = "InkCanvas";
	
	private boolean mUseGL = false;

	private static native boolean drawLines(PenRecord[] records,
			float minWidth, float maxWidth, float xdpi, int rendAlg);

	/**
	 * Forwards to the native overload, passing xdpi for both the minWidth and maxWidth arguments
	 * and ydpi as its xdpi argument.
	 */
	public static boolean drawLines(PenRecord[] records, float xdpi, float ydpi,
			int mRenderAlg) {
		return drawLines(records, xdpi, xdpi, ydpi, mRenderAlg);
	}

	/**
	 * Dirty bounds written by the native draw calls as left, top, right, bottom; drawPoint reads
	 * them to fill the caller's rect.
	 */
	private int[] dirtyInts;
	private Bitmap mBitmapBak;
	private Bitmap mBitmapDraw;
	private Bitmap mScaleBitmap;

	/**
	 * Phase codes passed to native code: forceRedraw and uploadRedrawCache use SCALING, and their
	 * scale counterparts use SCALE_START.
	 */
	public static final int SCALE_START = 0;
	public static final int SCALING = 1;
	public static final int SCALE_END = 2;

	private Paint mPaint;

	static {
		// The library must be loaded before any native method in this class is called, so it loads
		// when the class is first initialized.
		System.loadLibrary("digital_ink");
	}

	public InkCanvas() {
		Log.d(TAG, "Constructor");
		mNativeCanvas = 0;
		dirtyInts = new int[4];
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1);
	}

	public boolean init(Bitmap backBmp, Bitmap drawBmp, DisplayMetrics dm) {
		return init(backBmp, drawBmp, null, dm);
	}

	/**
	 * Keeps the bitmaps for later native calls and builds mCanvas over the back bitmap; scaleBmp
	 * may be null, in which case eraseAll skips it. Pen ranges are read only after the handle
	 * exists, because initPenRanges queries native code.
	 */
	public boolean init(Bitmap backBmp, Bitmap drawBmp, Bitmap scaleBmp, DisplayMetrics dm) {
		Log.d(TAG, "Init");
		mBitmapBak = backBmp;
		mBitmapDraw = drawBmp;
		mScaleBitmap = scaleBmp;
		mCanvas = new Canvas(backBmp);
		mNativeCanvas = initCanvas(backBmp, drawBmp, scaleBmp, dm.xdpi, dm.xdpi);
		initPenRanges();
		boolean result = mNativeCanvas != 0;
		NoteUtils.logError(TAG, "init InkCanvas" + String.valueOf(result));
		return result;
	}
	
	/**
	 * Sets up GL rendering, creates the point queue and drain buffer that only the GL path uses,
	 * and switches mUseGL on; nothing later switches it off.
	 */
	public boolean glInit(int width, int height, int left, int top, DisplayMetrics dm) {
		Log.d(TAG, "glInit");
		mNativeCanvas = glInitCanvas(width, height, left, top, dm.xdpi, dm.ydpi);
		initPenRanges();
		mTmpBuf = new ArrayList<PointInfo>();
		mPendingPoints = new ConcurrentLinkedQueue<PointInfo>();
		boolean result = mNativeCanvas != 0;
		mUseGL = true;
		NoteUtils.logError(TAG, "glInit InkCanvas " + String.valueOf(result));
		return result;
	}
	
	public boolean isInited() {
		return mNativeCanvas != 0;
	}

	/**
	 * In bitmap mode the native call draws into both bitmaps and fills dirtyInts; a false result
	 * leaves dirtyRect untouched.
	 */
	public boolean drawPoint(float x, float y, int alpha, int pr, Rect dirtyRect) {
		boolean result;
		if (mUseGL) {
			// GL mode queues the point; it is drawn on the next drawFrame()
			result = true;
			mPendingPoints.add(new PointInfo(x, y, alpha, pr));
		} else {
			result = drawPoint(mBitmapBak, mBitmapDraw, x, y, alpha, pr, dirtyInts,
				mNativeCanvas);
		}
		
		// Widens the native bounds by 5 pixels on each side, so {10, 20, 30, 40} becomes (5, 15,
		// 35, 45). In GL mode dirtyInts still holds whatever the last drawFrame wrote, not bounds
		// for this point.
		if (result && dirtyRect != null) {
			dirtyRect.set(dirtyInts[0] - 5, dirtyInts[1] - 5, dirtyInts[2] + 5, dirtyInts[3] + 5);
		}
		return result;
	}
	
	/**
	 * Ignored until a native handle exists.
	 */
	public void addStroke(PenRecord penRecord) {
		if (isInited()) {
			addStroke(mNativeCanvas, penRecord);
		}
	}
	
	public void forceRedraw() {
		if (mUseGL) {
			glForceRedraw(mNativeCanvas, SCALING);
		} else {
			forceRedraw(mNativeCanvas, SCALING, mBitmapBak);
		}
	}
	
	/**
	 * Redraws into the scale bitmap with SCALE_START, whereas forceRedraw uses SCALING and the
	 * back bitmap.
	 */
	public void forceRedrawScale() {
		if (mUseGL) {
			glForceRedraw(mNativeCanvas, SCALE_START);
		} else {
			forceRedraw(mNativeCanvas, SCALE_START, mScaleBitmap);
		}
	}
	
	public void setPenType(int type) {
		setPenType(type, mNativeCanvas);
	}
	
	public void setDpi(float dpi, float scaleDensity, float penWidthScale) {
		NoteUtils.logInfo(TAG, "setDpi dpi:" + dpi + ",scale:" + penWidthScale);
		// initPenRanges leaves pen type 9 selected, so the current type is saved first and
		// restored after the ranges are refreshed; listeners are notified only once the new ranges
		// are stored.
		int curPenType = getPenType();
		setDpi(mNativeCanvas, dpi, scaleDensity, penWidthScale);
		initPenRanges();
		PenType.notifyChanged();
		setPenType(curPenType);
	}

	/**
	 * Selects each pen type from 1 to 9 in turn on the native canvas and stores its {min, max}
	 * width in PenType, overwriting the static defaults; this changes the selected type as a side
	 * effect.
	 */
	private void initPenRanges() {
		for (int i = 1; i <= 9; i++) {
			setPenType(i);
			PenType.putPenRange(i, new float[] {getCurPenMinWidth(), getCurPenMaxWidth()});
		}
	}

	public int getPenType() {
		return getPenType(mNativeCanvas);
	}
	
	/**
	 * Keeps the Java paint colour in step with the native stroke colour.
	 */
	public void setStrokeColor(int color) {
		mPaint.setColor(color);
		setColor(color, mNativeCanvas);
	}
	
	public void setStrokeAlpha(int alpha) {
	}
	
	public int getStrokeColor() {
		return getColor(mNativeCanvas);
	}
	
	public void setStrokeWidth(float width) {
		setStrokeWidth(width, mNativeCanvas);
	}
	
	public float getStrokeWidth() {
		return getStrokeWidth(mNativeCanvas);
	}

	public float getCurPenMaxWidth() {
		return getMaxStrokeWidth(mNativeCanvas);
	}

	public float getCurPenMinWidth() {
		return getMinStrokeWidth(mNativeCanvas);
	}

	public boolean undo() {
		return mUseGL ? glUndo(mNativeCanvas) : undo(mBitmapBak, mBitmapDraw, mNativeCanvas);
	}

	public boolean redo() {
		return mUseGL ? glRedo(mNativeCanvas) : redo(mBitmapBak, mBitmapDraw, mNativeCanvas);
	}

	/**
	 * Because the handle is checked and then zeroed, this method and finalize can both run without
	 * releasing the native canvas twice; afterwards isInited returns false.
	 */
	public void recycleCanvas() {
		Log.d(TAG, "recycleCanvas");
		if (mNativeCanvas != 0) {
			finalize(mNativeCanvas);
			mNativeCanvas = 0;
		}
	}

	/**
	 * Clears the native stroke state and then wipes the bitmaps; in GL mode only the native clear
	 * happens.
	 */
	public void clear() {
		Log.d(TAG, "clear");
		clear(mNativeCanvas);
		eraseAll();
	}
	
	/**
	 * In bitmap mode the back bitmap is assumed present; the draw and scale bitmaps may be null.
	 */
	public void eraseAll() {
		if (!mUseGL) {
			mBitmapBak.eraseColor(Color.TRANSPARENT);
			if (mBitmapDraw != null) {
				mBitmapDraw.eraseColor(Color.TRANSPARENT);
			}
			if (mScaleBitmap != null) {
				mScaleBitmap.eraseColor(Color.TRANSPARENT);
			}
		}
	}

	public void reset() {
		reset(mNativeCanvas);
	}

	/**
	 * Releases the native canvas if recycleCanvas has not already done so.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mNativeCanvas != 0) {
			finalize(mNativeCanvas);
			mNativeCanvas = 0;
		}
		super.finalize();
	}

	private native int initCanvas(Bitmap bitmapBak, Bitmap bitmapDraw,
			Bitmap scaleBitmap, float dpi, float ScaleDensity);
	
	private native int glInitCanvas(int width, int height, int left, int top, float dpi, float ScaleDensity);

	private native void setStrokeWidth(float width, int pCanvas);

	private native float getStrokeWidth(int pCanvas);

	private native void setPenType(int type, int pCanvas);

	private native int getPenType(int pCanvas);

	private native void setColor(int color, int pCanvas);
	
	private native void setAlpha(int alpha, int pCanvas);
	
	private native int getColor(int pCanvas);

	private native float getMinStrokeWidth(int pCanvas);

	private native float getMaxStrokeWidth(int pCanvas);

	private native void setDpi(int pCanvas,  float dpi, float scaleDensity, float penWidthScale);

	private native void setBounds(int pCanvas, int left, int top);

	private native boolean undo(Bitmap bitmapBak, Bitmap bitmapDraw,
			int pCanvas);

	private native boolean redo(Bitmap bitmapBak, Bitmap bitmapDraw,
			int pCanvas);

	private native boolean drawPoint(Bitmap bitmapBak, Bitmap bitmapDraw,
			float x, float y, int alpha, int pr, int[] bounds, int pCanvas);

	private native void addStroke(int pCanvas, PenRecord strokeArray);

	private native void finalize(int pCanvas);

	private native void clear(int pCanvas);

	private native void reset(int pCanvas);

	private native void forceRedraw(int pCanvas, int direction, Bitmap bmp);

	private native void scale(int pCanvas, int state, float scale, float centerX,
			float centerY, Bitmap sourceBmp, Bitmap drawBmp);

	private native void translate(int pCanvas, int state, float distanceX,
			float distanceY,Bitmap sourceBmp, Bitmap drawBmp);

	private native void refreshCache(int pCanvas, boolean afterDraw);

	/**
	 * afterDraw is passed through to native code; the no-argument form passes false.
	 */
	public void refreshCache(boolean afterDraw) {
		refreshCache(mNativeCanvas, afterDraw);
	}

	public void refreshCache() {
		refreshCache(false);
	}

	private native void getMatrix(int pCanvas, float[] values);

	private native void getBaseMatrix(int pCanvas, float[] values);

	private native void setMatrix(int pCanvas, float[] values);

	private native void forceRedrawCache(int pCanvas, float[] values);

	private native void uploadCache(int pCanvas, int direction, Bitmap cache, int diff);
	
	private native void enableVectorStroke(int pCanvas, boolean enable);
	
	public Canvas mCanvas;
	
	/**
	 * Native code fills the nine values in android.graphics.Matrix order; a null matrix skips the
	 * native call.
	 */
	public void getMatrix(Matrix m) {
		if(m != null) {
			float[] values = new float[9];
			getMatrix(mNativeCanvas, values);
			m.setValues(values);
		}
	}
	
	public void getMatrix(float[] values) {
		getMatrix(mNativeCanvas, values);
	}
	
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		getMatrix(m);
		return m;
	}
	
	public void getBaseMatrix(Matrix base) {
		if (base != null) {
			float[] values = new float[9];
			getBaseMatrix(mNativeCanvas, values);
			base.setValues(values);
		}
	}
	
	public void setMatrix(Matrix matrix) {
		if(matrix != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			setMatrix(mNativeCanvas, values);
		}
	}
	
	public void setMatrix(float[] values) {
		setMatrix(mNativeCanvas, values);
	}

	public void refreshRedrawCache(Matrix matrix) {
		if(matrix != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			forceRedrawCache(mNativeCanvas, values);
		}
	}
	
	/**
	 * Passes null values, unlike refreshRedrawCache, which sends the values of the given matrix.
	 */
	public void refreshScaleCache() {
		forceRedrawCache(mNativeCanvas, null);
	}
	
	/**
	 * Uploads with SCALING; uploadScaleCache sends the same data with SCALE_START.
	 */
	public void uploadRedrawCache(Bitmap cache, int diff) {
		uploadCache(mNativeCanvas, SCALING, cache, diff);
	}
	
	public void uploadScaleCache(Bitmap cache, int diff) {
		uploadCache(mNativeCanvas, SCALE_START, cache, diff);
	}
	
	public void enableVectorStroke(boolean enable) {
		enableVectorStroke(mNativeCanvas, enable);
	}
	
	public void drawFrame() {
		if(mUseGL && isInited()) {
			// Drain the points queued since the last frame
			int size = mPendingPoints.size();
			// The size is read once, so points queued by drawPoint during the drain wait for the
			// next frame instead of extending this loop. Each queued alpha and pr value reaches
			// glDrawPoint through PointInfo's interval and type fields.
			for (int i = 0;i < size; i++) {
				mTmpBuf.add(mPendingPoints.poll());
			}
			for (PointInfo pi : mTmpBuf) {
				glDrawPoint(pi.x, pi.y, pi.interval, pi.type, dirtyInts, mNativeCanvas);
			}
			mTmpBuf.clear();
			glDrawFrame(mNativeCanvas);
		}
	}
	
	/**
	 * Does nothing unless GL mode is on.
	 */
	public void uploadTexture(Bitmap bmp) {
		if(mUseGL) {
			glUploadLayer(mNativeCanvas, bmp);
		}
	}
	
	public void setBackground(Bitmap bg, boolean ignoreAlpha) {
		if(mUseGL) {
			glSetBackground(mNativeCanvas, bg, ignoreAlpha);
		}
	}
	
	public void getCanvasContent(Bitmap content) {
		if(mUseGL && isInited())
			glGetCanvasContent(mNativeCanvas, content);
	}
	
	public void saveCanvas() {
		if(mUseGL && isInited())
			glSave(mNativeCanvas);
	}
	
	/**
	 * The native restore returns the handle to use from now on, which replaces the old one; a zero
	 * return makes isInited false.
	 */
	public void restoreCanvas(int left, int top, int right, int bottom, DisplayMetrics dm) {
		if(mUseGL && isInited())
			mNativeCanvas = glRestore(mNativeCanvas, left, top, right, bottom, dm.xdpi, dm.ydpi);
	}
	
	/**
	 * In bitmap mode the scale bitmap is passed as the source and the back bitmap as the draw
	 * bitmap.
	 */
	public void scale(int state, float scale, float centerX, float centerY) {
		if(mUseGL)
			glScale(mNativeCanvas, state, scale, centerX, centerY);
		else
			scale(mNativeCanvas, state, scale, centerX, centerY, mScaleBitmap, mBitmapBak);
	}
	
	public void translate(int state, float distanceX, float distanceY) {
		if(mUseGL)
			glTranslate(mNativeCanvas, state, distanceX, distanceY);
		else
			translate(mNativeCanvas, state, distanceX, distanceY, mScaleBitmap, mBitmapBak);
	}
	
	public void setBounds(int width, int height) {
		setBounds(mNativeCanvas, width, height);
	}
	
	private native void glScale(int pCanvas, int state, float scale, float centerX, float centerY);
	
	private native void glTranslate(int pCanvas, int state, float distanceX, float distanceY);
	
	private native void glUploadLayer(int pCanvas, Bitmap bmp);
	
	private native boolean glDrawFrame(int pCanvas);
	
	private native boolean glDrawPoint(float x, float y, int alpha, int pr, int[] bounds, int pCanvas);
	
	private native void glForceRedraw(int pCanvas, int direction);
	
	private native boolean glRedo(int pCanvas);
	
	private native boolean glUndo(int pCanvas);
	
	private native void glSetBackground(int pCanvas, Bitmap bg, boolean ignoreAlpha);
	
	private native void glGetCanvasContent(int nativeCanvas, Bitmap content);
	
	private native void glSave(int pCanvas);
	
	private native int glRestore(int pCanvas, int left, int top, int right, int bottom, float dpi, float scaleDensity);
	
	/**
	 * A queued GL point; interval holds the alpha value and type holds the pr value given to
	 * drawPoint.
	 */
	class PointInfo {
		public float x;
		public float y;
		public int interval;
		public int type;

		public PointInfo(float x, float y, int interval, int type) {
			this.x = x;
			this.y = y;
			this.interval = interval;
			this.type = type;
		}
	}

	/**
	 * Created only by glInit. drawPoint adds to the concurrent queue, and drawFrame moves its
	 * entries into the plain list before drawing them.
	 */
	private ArrayList<PointInfo> mTmpBuf;
	private ConcurrentLinkedQueue<PointInfo> mPendingPoints;
}
