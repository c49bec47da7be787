/*
 * Base for elements placed on a page: each one keeps its position as a "Rect" property and its
 * angle as a "Rotate" property in the Element property map. The getters, setRect, hitTest and
 * draw2 all read that map rather than separate fields. draw2 applies the notebook scale and the
 * rotation about the rect centre, then hands off to the subclass's drawContent. markChanged also
 * flags the owning page dirty.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.zenlarel.digitalink.core.InkCanvas;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrawElement extends Element {
	protected DrawList drawList;

	protected boolean selected;

	protected boolean added;

	protected RectF mappedBounds;

	protected Rect bounds;

	private float[] pointBuffer = new float[2];
	
	private RectF scratchRect;
	
	protected BitmapManager style;
	
	private Matrix inverseMatrix;
	private Matrix localMatrix;
	
	/**
	 * super(...) runs the subclass's readJson or readStream before drawList and this class's
	 * fields are assigned, so initDefaults afterwards only adds the Rect and Rotate properties
	 * that reading did not supply.
	 */
	public DrawElement(JsonReader reader, DrawList drawList, String pathRoot) throws IOException {
		super(reader, drawList, pathRoot);
		this.drawList = drawList;
		initDefaults();
	}
	
	public DrawElement(JSONObject json, DrawList drawList, String pathRoot) throws JSONException {
		super(json, drawList, pathRoot);
		this.drawList = drawList;
		initDefaults();
	}
	
	public DrawElement(DrawList drawList) {
		this.drawList = drawList;
		initDefaults();
	}
	
	/**
	 * Only tells the draw list's observers that this element changed; the element stays in the
	 * list.
	 */
	@Override
	public void detach() {
		drawList.notifyElementChanged(this);
	}

	/**
	 * Ensures every element has both "Rect" (empty, at 0,0,0,0) and "Rotate" (0 degrees), so
	 * getRect, getRotation and hitTest can cast these properties without a null check.
	 */
	private void initDefaults() {
		mappedBounds = new RectF();
		bounds = new Rect();
		scratchRect = new RectF();
		localMatrix = new Matrix();
		inverseMatrix = new Matrix();
		style = BitmapManager.getInstance();
		NamedValue rect = getProperty("Rect");
		if (rect == null) {
			putProperty(new RectElement(new Rect()));
		}
		NamedValue rotate = getProperty("Rotate");
		if (rotate == null) {
			putProperty(new RotateElement(0));
		}
	}
	
	public void draw2(Canvas g, InkCanvas d, ViewTransform transform) {
		NamedValue rect = getProperty("Rect");
		float scale = drawList.getNoteCanvas().getNotebookScale();
		g.save();
		g.scale(scale, scale);
		if (rect == null) {
			drawContent(g, d, transform);
		} else {
			// The rotation centre is the centre of the unrotated rect, inside the notebook scale
			// applied above; a rect (0,0,100,40) at 90 degrees turns about (50,20).
			RectF scratchRect = new RectF((Rect) rect.value);
			g.save();
			float angle = getRotation();
			g.rotate(angle,
				scratchRect.centerX(),
				scratchRect.centerY());
			drawContent(g, d, transform);
			g.restore();
		}
		g.restore();
	}

	public abstract void drawContent(Canvas paramCanvas, InkCanvas paramInkCanvas, ViewTransform paramViewTransform);

	public abstract boolean onTouch2(MotionEvent paramMotionEvent, InkCanvas paramInkCanvas, ViewTransform paramViewTransform);

	public abstract boolean drawsOnInkCanvas();

	public abstract boolean isResizable();

	/**
	 * Maps the stored rect into view space by pre-scaling with the notebook scale and then
	 * applying the view matrix, and tests the point there; rotation is ignored. With scale 2 and
	 * an identity view matrix, rect (10,10,20,20) becomes (20,20,40,40), so (30,30) hits.
	 */
	public boolean hitTest(int x, int y, ViewTransform transform) {
		NamedValue prop = getProperty("Rect");
		Rect rect = (Rect) prop.value;
		mappedBounds.set(rect);
		inverseMatrix.set(transform.matrix);
		float scale = getDrawList().getNoteCanvas().getNotebookScale();
		inverseMatrix.preScale(scale, scale);
		inverseMatrix.mapRect(mappedBounds);
		return mappedBounds.contains(x, y);
	}
	
	/**
	 * Changes the stored Rect object in place and puts it back, so anything holding that Rect from
	 * getRect sees the new value, while a snapshot from startRecording keeps its own copy.
	 */
	public void setRect(int x, int y, int right, int bottom) {
		NamedValue rectProp = getProperty("Rect");
		if (rectProp == null) {
			rectProp = new RectElement(new Rect());
		}
		Rect bounds = (Rect) rectProp.value;
		bounds.set(x, y, right, bottom);
		putProperty(rectProp);
	}
	
	/**
	 * The casts truncate toward zero, so 10.9 becomes 10 and -1.5 becomes -1.
	 */
	public void setRectF(RectF rect) {
		setRect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
	}
	
	public boolean isBackground() {
		return false;
	}
	
	public DrawList getDrawList() {
		return drawList;
	}
	
	public boolean isAdded() {
		return added;
	}
	
	public int getTop() {
		return getRect().top;
	}
	
	public int getLeft() {
		return getRect().left;
	}
	
	@Override
	public void markChanged() {
		super.markChanged();
		drawList.getNoteCanvas().setDirty(true);
	}

	/**
	 * Returns the live Rect, unlike getRectF and getRectCopy, which return copies.
	 */
	Rect getRect() {
		NamedValue rectProp = getProperty("Rect");
		return (Rect) rectProp.value;
	}
	
	protected RotateElement getRotateProperty() {
		return (RotateElement) getProperty("Rotate");
	}
	
	protected RectElement getRectProperty() {
		return (RectElement) getProperty("Rect");
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}
	
	/**
	 * Replaces the Rotate property with a new object instead of changing the old one.
	 */
	public void setRotation(float degree) {
		RotateElement rotate = new RotateElement(degree);
		putProperty(rotate);
	}

	public float getRotation() {
		RotateElement rotate = (RotateElement) getProperty("Rotate");
		float degree = rotate.getRotateDegree();
		return degree;
	}
	
	/**
	 * This class only creates bounds; subclasses fill it in.
	 */
	public Rect getBounds() {
		return bounds;
	}
	
	public RectF getRectF() {
		NamedValue rectProp = getProperty("Rect");
		return new RectF((Rect) rectProp.value);
	}
	
	public Rect getRectCopy() {
		NamedValue rectProp = getProperty("Rect");
		return new Rect((Rect) rectProp.value);
	}
	
}
