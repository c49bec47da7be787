/*
 * An eraser drawn as a path that clears pixels from the ink layer: its paint uses DST_OUT, and
 * drawContent paints onto the InkCanvas's own canvas instead of the one passed in. Touches are
 * mapped into page coordinates and stored as points while a live Path is built. Once the stroke is
 * finished, each draw rebuilds the path from the points. Points and stroke width are saved to and
 * loaded from JSON.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialize has to run before touch or drawing; only the JSON constructor does it, through
 * readJson.
 */
public class EraserPathElement extends DrawElement{
	private List<PointF> points;
	private Path path;
	private Path displayPath;
	private Paint paint;
	private boolean finished;
	private float strokeWidth;
	private float lastX;
	private float lastY;
	
	public EraserPathElement(JSONObject json, DrawList drawList,
			String pathRoot) throws JSONException {
		super(json, drawList, pathRoot);
	}

	/**
	 * The int width is kept as a float in strokeWidth, which drawContent scales; the paint's own
	 * width is overwritten on each draw.
	 */
	public void initialize(int strokeWidth) {
		points = new LinkedList<PointF>();
		path = new Path();
		displayPath = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		this.strokeWidth = paint.getStrokeWidth();
	}
	
	@Override
	public boolean drawsOnInkCanvas() {
		return true;
	}
	
	/**
	 * Maps the event through the inverse of the view matrix, so stored points are in page space:
	 * with a view matrix scaling by 2, a touch at (100,60) is stored as (50,30). Down restarts the
	 * path, move extends it and sets the dirty bounds, and up adds the last point and marks the
	 * stroke finished. Always consumes the event.
	 */
	@Override
	public boolean onTouch2(MotionEvent event, InkCanvas inkCanvas,
			ViewTransform transform) {
		float x = event.getX();
		float y = event.getY();
		float[] pts = {x, y};
		Matrix matrix = new Matrix();
		transform.matrix.invert(matrix);
		matrix.mapPoints(pts);
		PointF point = new PointF();
		point.x = pts[0];
		point.y = pts[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			points.add(point);
			startPath(pts[0], pts[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			points.add(point);
			extendPath(pts[0], pts[1]);
			// dirty area around the raw touch point and the last path point
			this.bounds.left = (int) ((x < lastX ? x : lastX) - paint.getStrokeWidth() - 200.0F);
			this.bounds.top = (int) ((y < lastY ? y : lastY) - paint.getStrokeWidth() - 200.0F);
			this.bounds.right = (int) ((x > lastX ? x : lastX) + paint.getStrokeWidth() + 200.0F);
			this.bounds.bottom = (int) ((y > lastY ? y : lastY) + paint.getStrokeWidth() + 200.0F);
			break;
		case MotionEvent.ACTION_UP:
			NoteUtils.logInfo("EraserElement", "eraser up!");
			points.add(point);
			endPath();
			finished = true;
			break;
		default:
			break;
		}

		NoteUtils.logInfo("EraserElement", "onTouch()");
		return true;
	}

	private void endPath() {
	}
	
	private void extendPath(float x, float y) {
		path.lineTo(x, y);
		lastX = x;
		lastY = y;
	}
	
	private void startPath(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}
	
	/**
	 * Needs initialize to have run, and draws nothing when the InkCanvas has no canvas. The width
	 * follows the current transform scale, so 20 at scale 1.5 draws 30 wide.
	 */
	@Override
	public void drawContent(Canvas g, InkCanvas d, ViewTransform transform) {
		Canvas canvas = d.mCanvas;
		if (canvas == null) {
			return;
		}
		paint.setStrokeWidth(strokeWidth * transform.scale);
		if (finished) {
			// Rebuilds from the stored points on every draw: the first point resets the path and
			// moves to it, and each point, the first included, adds a lineTo. Points A, B, C give
			// moveTo A, lineTo A, lineTo B, lineTo C, and lastX and lastY end at C.
			int lastIndex = points.size() - 1;
			float[] pts = new float[2];
			for (int i = 0; i < points.size(); i++) {
				PointF point = points.get(i);
				pts[0] = point.x;
				pts[1] = point.y;
				if (i == 0) {
					startPath(pts[0], pts[1]);
				}
				if (i == lastIndex) {
					endPath();
				}
				extendPath(pts[0], pts[1]);
			}
		}
		displayPath.set(path);
		canvas.drawPath(displayPath, paint);
	}
	
	/**
	 * Stores each point as an object with x and y, plus the stroke width, under type "eraser".
	 */
	@Override
	public void writeJson(JSONObject json, Object arg, String pathRoot)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (PointF ep : points) {
			JSONObject ojson = new JSONObject();
			ojson.put("x", ep.x);
			ojson.put("y", ep.y);
			array.put(ojson);
		}
		json.put("type", "eraser");
		json.put("points", array);
		json.put("stroke-width", strokeWidth);
	}
	
	@Override
	public void readJson(JSONObject json, Object arg, String pathRoot)
			throws JSONException {
		// Runs from within the constructor, so this call is what creates the points list and
		// paint. getInt truncates the stored values, so a saved x of 12.8 comes back as 12.
		// finished is set so the first draw rebuilds the path.
		int storkeWidth = json.getInt("stroke-width");
		initialize(storkeWidth);
		JSONArray array = json.getJSONArray("points");
		for (int i = 0; i < array.length(); i++) {
			JSONObject pjson = array.getJSONObject(i);
			PointF point = new PointF(pjson.getInt("x"), pjson.getInt("y"));
			points.add(point);
		}
		finished = true;
	}
	@Override
	public void readStream(JsonReader reader, Object arg, String pathRoot) {}
	@Override
	public void writeStreamTo(JsonWriter writer, Object arg, String pathRoot) {}
	@Override
	public boolean isResizable() {
		return false;
	}
	@Override
	public void logState(String page) {}

}
