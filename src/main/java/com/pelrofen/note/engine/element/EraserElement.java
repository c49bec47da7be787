/*
 * An eraser stroke that reuses InkStroke for its path and storage, and adds a cursor ring showing
 * where and how wide it erases. onTouch2 records the touch position and visibility before
 * delegating, and drawCursor draws from those fields. It cannot be selected.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.zenlarel.digitalink.core.InkCanvas;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EraserElement extends InkStroke {
	private float touchX;
	private float touchY;
	private boolean cursorVisible;
	private Paint cursorPaint;
	
	public EraserElement(JSONObject json, DrawList drawList, String pathRoot)
			throws JSONException {
		super(json, drawList, pathRoot);
	}

	public EraserElement(JsonReader reader, DrawList drawList, String pathRoot)
			throws IOException {
		super(reader, drawList, pathRoot);
	}

	public EraserElement(DrawList drawList, int strokeWidth) {
		super(drawList, 2, 0, strokeWidth, 0);
	}
	
	@Override
	public boolean isSelectable() {
		return false;
	}
	
	/**
	 * Draws nothing unless the last touch was a down or move. The diameter is the stroke width
	 * times scale, so width 25 at scale 2 gives radius 25. The paint is made once and reused, and
	 * width 0 gives a hairline.
	 */
	public void drawCursor(Canvas g, Matrix matrix, float scale) {
		if (cursorVisible) {
			float strokeWidth = getStrokeWidth() * scale;
			if (cursorPaint == null) {
				cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				cursorPaint.setStrokeWidth(0.0F);
				cursorPaint.setColor(Color.GRAY);
				cursorPaint.setStyle(Paint.Style.STROKE);
			}
			float[] pts = { this.touchX, this.touchY };
			if (matrix != null) {
				matrix.mapPoints(pts);
			}
			g.drawCircle(pts[0], pts[1], strokeWidth / 2.0F, cursorPaint);
		}
	}
	
	@Override
	public boolean onTouch2(MotionEvent evt, InkCanvas d, ViewTransform transform) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			cursorVisible = true;
			touchX = evt.getX();
			touchY = evt.getY();
			break;
		default:
			cursorVisible = false;
			touchX = 0.0F;
			touchY = 0.0F;
		}
		return super.onTouch2(evt, d, transform);
	}
}
