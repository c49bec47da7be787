/*
 * Lets the user pick a colour by touching a bitmap. The pixel under the touch, clamped to the
 * bitmap, becomes the current colour, and a white square cursor is drawn around it. The bitmap
 * arrives through loadBitmap or the onBitmapReady callback; until then touches are ignored and
 * setColor keeps re-posting itself. Each change is reported to the listeners with the old and new
 * colour before the colour field is updated.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.app.BitmapCallback;

import java.util.ArrayList;

public class ColorPickerView extends View implements BitmapCallback {

	private Bitmap bitmap;
	private Paint paint;
	private int bitmapX, bitmapY;
	private ArrayList<ColorChangeListener> listeners = new ArrayList<ColorChangeListener>();
	private boolean hasColor = false;
	private int color = Color.WHITE;
	private int cursorSize = 6;
	
	public ColorPickerView(Context context) {
		super(context);	
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addListener(ColorChangeListener listener) {
		listeners.add(listener);
	}
	
	private void notifyColorChanged(int oldColor, int newColor) {
		if (listeners != null) {
			for (ColorChangeListener listener: listeners) {
				listener.onColorChanged(oldColor, newColor);
			}	
		}
	}

	public void loadBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (this.bitmap != null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The cursor scales with the bitmap, e.g. an 80 px tall bitmap gives a 10 px square.
			cursorSize = this.bitmap.getHeight() / 8;
			// Only the first bitmap picks the centre colour, so a colour already chosen survives a
			// later bitmap load.
			if (!hasColor) {
				this.pickCenterColor();
			}
			invalidate(); // notify redraw
		}
	}
	
	public void setColor(int color) {
		if (this.bitmap == null) {
			// retry once the bitmap has been loaded
			this.postDelayed(new Runnable() {	
				@Override
				public void run() {
					ColorPickerView.this.setColor(color);
				}
			}, 50);
		}
		else {
			float [] hsl = CommonUtil.rgbToHsl(color);
			// For a 101 px wide bitmap and a first HSL component of 0.5, x = (int)(0.5 * 100) =
			// 50. The y axis runs the other way, so a third component of 0.25 on an 81 px tall
			// bitmap gives (int)(0.75 * 80) = 60.
			bitmapX = (int) (hsl[0] * (bitmap.getWidth() - 1));
			bitmapY = (int) ((1.0f - hsl[2]) * (bitmap.getHeight() - 1));
			hasColor = true;
			notifyColorChanged(this.color, color);
			this.color = color;
			invalidate(); // notify redraw	
		}
	}
	
	private void pickCenterColor() {
		bitmapX = this.bitmap.getWidth() / 2;
		bitmapY = this.bitmap.getHeight() / 2;
		color = this.bitmap.getPixel(bitmapX, bitmapY);
		hasColor = true;
		// Old and new colour are the same here, so listeners receive the starting colour rather
		// than a change.
		notifyColorChanged(color, color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}	
		drawCursor(canvas);
	}

	private void drawCursor(Canvas canvas) {	
		if (hasColor) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(this.bitmapX - cursorSize / 2, this.bitmapY - cursorSize / 2, bitmapX + cursorSize / 2, bitmapY + cursorSize / 2,
				paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float pickX = event.getX(), pickY = event.getY();
		// Clamping keeps getPixel inside the bitmap when a drag leaves it: on a 200 px wide
		// bitmap, x = -5 becomes 0 and x = 250 becomes 199.
		if (pickX < 0) {
			pickX = 0;
		}
		if (pickY < 0) {
			pickY = 0;
		}
		if (pickX >= bitmap.getWidth()) {
			pickX = bitmap.getWidth() - 1;
		}
		if (pickY >= bitmap.getHeight()) {
			pickY = bitmap.getHeight() - 1;
		}
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				this.bitmapX = (int) pickX;
				this.bitmapY = (int) pickY;
				int tmpColor = bitmap.getPixel(bitmapX, bitmapY);
				notifyColorChanged(this.color, tmpColor);
				this.color = tmpColor;
				invalidate(); // notify redraw
				break;
			case MotionEvent.ACTION_DOWN:
				// Only a press turns the cursor on; ACTION_MOVE does not set hasColor.
				this.hasColor = true;
				this.bitmapX = (int) pickX;
				this.bitmapY = (int) pickY;
				tmpColor = bitmap.getPixel(bitmapX, bitmapY);
				notifyColorChanged(this.color, tmpColor);
				this.color = tmpColor;
				invalidate(); // notify redraw
				break;	
		}			
		// Other actions, such as ACTION_UP, change nothing but are still consumed.
		return true;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		loadBitmap(bitmap);
	}
}
