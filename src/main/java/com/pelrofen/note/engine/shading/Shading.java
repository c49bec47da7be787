/*
 * Defines the background and text metrics of a page: line height, four paddings, and either a
 * drawable picked by style id or a plain fill color. A page is linked by attachPage, which runs
 * the onPageAttached hook that subclasses use to load resources. draw needs that page for its
 * bounds, so it must be called only while a page is attached. The JSON methods save and restore
 * the metrics under a "shading" key. In this class the stream methods and release do nothing, and
 * subclasses supply them.
 */
package com.pelrofen.note.engine.shading;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.pelrofen.note.engine.DrawableIds;
import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.DataWriter;
import com.pelrofen.note.engine.document.Page;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Shading implements DataWriter {
	private static SparseArray<Shading> shadingCache;
	/**
	 * Maps a style id to the drawable resource that getDrawable inflates for that style.
	 */
	private static SparseArray<Integer> drawableIds = new SparseArray<Integer>();

	protected float lineHeight; // base line height of the default base line

	protected int paddingLeft;
	protected int paddingTop;
	protected int paddingRight;
	protected int paddingBottom;

	/**
	 * When this is false, draw fills the page with color and backgroundId is not consulted.
	 */
	protected boolean hasBackground; // has background or only color
	protected int backgroundId;
	protected int color;

	private int defaultStyle;

	protected Page page;


	public Shading() {
	}

	public Shading(JSONObject shadingObject, String noteDir) throws JSONException {
		readJson(shadingObject, null, noteDir);
	}

	public Shading(int lineHeight, int paddingLeft, int paddingTop,
				   int paddingRight, int paddingBottom,
				   boolean hasBackground, int backgroundId,
				   int color) {
		this.lineHeight = lineHeight;

		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;

		this.hasBackground = hasBackground;
		this.backgroundId = backgroundId;
		defaultStyle = backgroundId;
		this.color = color;
	}

	static {
		drawableIds.put(0, -1);
		drawableIds.put(1, DrawableIds.shadingStyle1);
		drawableIds.put(3, DrawableIds.shadingStyle3);
		drawableIds.put(4, DrawableIds.shadingStyle4);

		drawableIds.put(5, DrawableIds.shadingStyle5);

		drawableIds.put(6, DrawableIds.shadingStyle6);
		drawableIds.put(7, DrawableIds.shadingStyle7);
		drawableIds.put(8, DrawableIds.shadingStyle8);

		// initialize builtin shading styles
		shadingCache = new SparseArray<Shading>();
		shadingCache.put(0, new Shading(0, 0, 0, 0, 0, false, 0, 0));
		shadingCache.put(1, new Shading(80, 0, 0, 0, 0, true, 1, 0));
		shadingCache.put(2, new Shading(90, 0, 60, 0, 0, true, 2, 0));
		shadingCache.put(3, new Shading(90, 0, 0, 0, 0, true, 3, 0));
		shadingCache.put(100, new Shading(1, 0, 0, 0, 0, false, 0, 0xFFFFFF00));

		shadingCache.put(4, new Shading(0, 0, 0, 0, 0, true, 4, 0));
		shadingCache.put(5, new Shading(0, 0, 0, 0, 0, true, 5, 0));

		shadingCache.put(6, new Shading(0, 0, 0, 0, 0, true, 6, 0));
		shadingCache.put(7, new Shading(0, 0, 0, 0, 0, true, 7, 0));
		shadingCache.put(8, new Shading(0, 0, 0, 0, 0, true, 8, 0));

	}

	public float getRatio() {
		return 3f;
	}

	/**
	 * getDrawable is dispatched dynamically, so an image-backed subclass returns its bitmap here,
	 * which is loaded only after a page is attached.
	 */
	public void draw(Canvas c) {
		Drawable background;
		if (hasBackground) { // use background id to get a drawable
			background = getDrawable();
		} else { // use color as the background of current page
			background = new ColorDrawable(color);
		}

		// The background always fills the whole page, whatever the padding values are.
		background.setBounds(0, 0, page.getWidth(), page.getHeight());
		background.draw(c);
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public int getColor() {
		return color;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	public void detachPage(Page page) {
	     this.page = null;
	}

	public void attachPage(Page page) {
        // Attaching the same page again is a no-op. After detachPage clears the field, attaching
        // that page runs the hook again.
        if( this.page != page ){
            this.page = page;
            onPageAttached(page);
		}
	}

	public Drawable getDrawable() {
		NoteUtils.logDebug("", String.valueOf(this.backgroundId));
		// The result is unboxed from the map, and the style id selects the resource.
		int id = drawableIds.get(backgroundId);
		return NoteApplication.getAppContext().getResources().getDrawable(id);
	}

	protected void onPageAttached(Page page) {
	}

    public boolean hasBackground() {
        return hasBackground;
    }

	@Override
	public void writeJson(JSONObject json, Object params, String noteDir) throws JSONException {
		JSONObject shadingObject = new JSONObject();
		shadingObject.put("padding-left", paddingLeft);
		shadingObject.put("padding-top", paddingTop);
		shadingObject.put("padding-right", paddingRight);
		shadingObject.put("padding-bottom", paddingBottom);
		// lineHeight is a float, but readJson reads it back with getInt, which drops any
		// fractional part.
		shadingObject.put("line-height", lineHeight);
		shadingObject.put("background", backgroundId);
		shadingObject.put("color", color);
		// The keys must match what readJson reads, or a saved note cannot be loaded again.
		json.put("shading", shadingObject);
		NoteUtils.logInfo("FileManager", "save shading mPaddingLeft:" + paddingLeft + " mPaddingTop:"
				+ paddingTop + " mPaddingRight:" + paddingRight + " mPaddingBottom:" + paddingBottom + " mLineHeight:" + lineHeight + " mBackgroundId:" + backgroundId);
	}

	@Override
	public void readJson(JSONObject json, Object params, String noteDir) throws JSONException {
		JSONObject shadingObject = json.getJSONObject("shading");
		paddingLeft = shadingObject.getInt("padding-left");
		paddingTop = shadingObject.getInt("padding-top");
		paddingRight = shadingObject.getInt("padding-right");
		paddingBottom = shadingObject.getInt("padding-bottom");
		lineHeight = shadingObject.getInt("line-height");
		backgroundId = shadingObject.getInt("background");
		color = shadingObject.getInt("color");

		// A style id of 0 means the page is filled with color alone, and any other id means a
		// drawable background.
		hasBackground = backgroundId != 0 ? true : false;
		logState("FileManager");
	}

	public void logState(String tag){
		NoteUtils.logInfo(tag, "load shading mPaddingLeft:" + paddingLeft
				+ " mPaddingTop:" + paddingTop + " mPaddingRight" + paddingRight
				+ " mPaddingBottom" + paddingBottom
				+ " mLineHeight" + lineHeight
				+ " mHasBackgroundId:" + hasBackground
				+ " mBackgroundStyleId" + backgroundId);
	}

	@Override
	public void writeStreamTo(JsonWriter writer, Object params, String noteDir) throws IOException {
	}

	@Override
	public void readStream(JsonReader reader, Object params, String noteDir) throws IOException {

	}
	/**
	 * There is nothing to free by default. Subclasses that hold bitmaps override this method.
	 */
	public void release(){

	}
}
