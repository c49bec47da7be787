/*
 * Previews a stroke width as a filled circle whose diameter moves between minWidth and maxWidth by
 * a progress from 0 to 100. Progress comes from a SeekBar or from setProgressValue, and the circle
 * also follows color changes. Every progress change reports the new width to widthListener.
 * setStrokeWidth needs the measured width, so a call made before the first measure is stored and
 * replayed from onLayout.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.pelrofen.notes.R;

public class StrokeWidthPreview extends View implements SeekBar.OnSeekBarChangeListener, ColorChangeListener {
	private Paint paint;
	private int maxWidth;
	private int minWidth;
	private int currentWidth;
	private Runnable pendingWidth;
	private WidthChangeListener widthListener;
	private int progress;
	public StrokeWidthPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeWidthPreview, 0, 0);
		// Attribute indices are positions in the StrokeWidthPreview styleable: 0 is the color, 1
		// the current width, 2 the max and 3 the min.
		int strokeColor = array.getInteger(0, 0xFF000000);
		maxWidth = array.getDimensionPixelSize(2, 0X32);
		minWidth = array.getDimensionPixelSize(3, 0X32);
		currentWidth = array.getDimensionPixelSize(1, minWidth);		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(strokeColor);
		array.recycle();
	}
	
	public void setStrokeWidth(final int width) {
		if (getMeasuredWidth() == 0) {
			// Not measured yet: apply after the next layout.
			pendingWidth = new PendingWidthUpdate(this, width);
		} else {
			// Capping max at the measured width keeps the diameter within the view's width.
			// currentWidth is then recomputed from the stored progress; for example, min 4, max 24
			// and progress 50 give 4 + 50*20/100 = 14.
			maxWidth = Math.min(width, getMeasuredWidth());
			currentWidth = minWidth + progress * (maxWidth - minWidth) / 100;
			postInvalidate();
		}
	}
	
	public void setMinWidth(final int minWidth) {
		// Widths below 2 are raised to 2. currentWidth is not recomputed until the next progress
		// change or setStrokeWidth call.
		this.minWidth = Math.max(minWidth, 2);
	}
	
	public void setStrokeColor(int color) {
		paint.setColor(color);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer halving, so an odd width of 15 draws a radius of 7.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentWidth / 2, paint);
	}

	@Override
	public void onColorChanged(int color, int fullAlphaColor) {
		// Only the second argument is used; the first is ignored.
		paint.setColor(fullAlphaColor);
		postInvalidate();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Integer division truncates: min 2, max 50 and progress 33 give 2 + 1584/100 = 2 + 15 =
		// 17.
		currentWidth = minWidth + progress * (maxWidth - minWidth) / 100;
		this.progress = progress;
		if (widthListener != null) {
			widthListener.onWidthChanged(currentWidth);
		}
		postInvalidate();
	}
	
	/**
	 * Same formula and listener call as onProgressChanged, for setting progress without a SeekBar.
	 */
	public void setProgressValue(int progress) {
		currentWidth = minWidth + progress * (maxWidth - minWidth) / 100;
		this.progress = progress;
		if (widthListener != null) {
			widthListener.onWidthChanged(currentWidth);
		}
		postInvalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pendingWidth != null) {
			// Runs after super.onLayout so the deferred width sees the measured size, then is
			// cleared so it applies once.
			pendingWidth.run();
			pendingWidth = null;
		}
	}
}
