/*
 * Draws a fixed zigzag sample stroke with a rounded-join paint, rebuilding the twelve-curve path
 * from the measured size on each measure pass.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PenPreview extends View {

	private Paint paint;
	private Path path;
	private RectF bounds = new RectF();
	public PenPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(3);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// rewind clears the previous path so repeated measure passes do not append to it.
		path.rewind();
		// The net travel of the loop is 84 pixels right and 14 up, so the start sits 38 left of
		// center and the end 46 right of it.
		float cx = width / 2.0f - 38;
		float cy = height / 2.0f + 5;
		path.moveTo(cx, cy);
		// cx and cy advance twice as far as each curve's end offset, so the control point lies
		// ahead of the pen. Curves 0-4 move the tracked point right 10 and up 4, curves 5-7 move
		// it left 10 and down 10, and curves 8-11 move it right 16 and up 6.
		for (int i = 0; i < 12; i++) {
			if (i < 5) {
				path.quadTo(cx, cy, cx + 5, cy - 2);
				cx += 10;
				cy -= 4;
			} else if (i < 8) {
				path.quadTo(cx, cy, cx - 5, cy + 5);
				cx -= 10;
				cy += 10;
			} else {
				path.quadTo(cx, cy, cx + 8, cy -3);
				cx += 16;
				cy -= 6;
			}
		}
	}
}
