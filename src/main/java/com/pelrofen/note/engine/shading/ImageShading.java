/*
 * Defines a page background drawn from an image file. The padding and line height are kept twice:
 * as base values, taken from the file name or from saved JSON, and as working values scaled to the
 * page once the bitmap loads. Saving writes only the base values, so every load rescales from the
 * same numbers. Before saving, the image file is moved into the note directory so the record can
 * refer to it by plain name. Detaching from a page recycles the bitmap, and the next attach loads
 * it again.
 */
package com.pelrofen.note.engine.shading;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.document.Page;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageShading extends Shading {

	private File file;
	private BitmapDrawable bitmapDrawable;
	/**
	 * The base values are never scaled. They are the ones saved and the ones each rescale starts
	 * from.
	 */
	protected int basePaddingTop;
	protected int basePaddingBottom;
	protected int baseLineHeight; // line height before scaling to the page

	public ImageShading(JSONObject json, String noteDir) throws JSONException {
		super(json, noteDir);
	}

	/**
	 * The implicit super() sets nothing. The reader must be positioned at the opening brace of the
	 * shading object itself, because readStream begins by consuming it.
	 */
	public ImageShading(JsonReader reader, String noteDir) throws IOException {
		readStream(reader, null, noteDir);
	}

	/**
	 * Padding and line height are read from the file name. When the name has too few parts they
	 * stay 0, and a part that is not a number makes parseInt throw.
	 */
	public ImageShading(File file, int background) {
		super();
		this.file = file;
		String name = file.getName();

		backgroundId = background;

		int dot = name.lastIndexOf(".");
		if (dot < 0)
			dot = name.length();

		// file name parts: _lineHeight_paddingLeft_paddingTop_paddingRight_paddingBottom
		String[] strs = name.substring(0, dot).split("_");
		// For a name like bg_40_10_60_10_80.png, the parts are bg, 40, 10, 60, 10 and 80, giving a
		// line height of 40, left 10, top 60, right 10 and bottom 80.
		if (strs.length > 5) {
			lineHeight = baseLineHeight = Integer.parseInt(strs[1]);
			paddingLeft = Integer.parseInt(strs[2]);
			basePaddingTop = paddingTop = Integer.parseInt(strs[3]);
			paddingRight = Integer.parseInt(strs[4]);
			basePaddingBottom = paddingBottom = Integer.parseInt(strs[5]);
		}

		hasBackground = true;
	}

	/**
	 * The bitmap is not copied, so the copy loads its own image when it is first attached to a
	 * page.
	 */
	public ImageShading(ImageShading shading) {
		super();
		file = shading.file;
		lineHeight = shading.lineHeight;
		baseLineHeight = shading.baseLineHeight;
		basePaddingBottom = shading.basePaddingBottom;
		basePaddingTop = shading.basePaddingTop;
		paddingLeft = shading.paddingLeft;
		paddingTop = shading.paddingTop;
		paddingRight = shading.paddingRight;
		paddingBottom = shading.paddingBottom;
		color = shading.color;

		backgroundId = shading.backgroundId;
		hasBackground = shading.hasBackground;
	}

	public ImageShading(int lineHeight, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom,
			int color) {

		super(lineHeight, paddingLeft, paddingTop, paddingRight, paddingBottom,
				false, 0, // backgroundStyleId
				color);
	}

	@Override
	protected void onPageAttached(Page page) {
		// The bitmap is loaded only when none is held. After release clears it, the next attach
		// reloads it and rescales from the unchanged base values.
		if (file != null && bitmapDrawable == null) {
			float[] ratio = new float[2];
			Bitmap image = NoteUtils.loadBitmapScaled(
					file.getAbsolutePath(), this.page.getWidth(),
					this.page.getHeight(), ratio);

			// size may be changed
			lineHeight = baseLineHeight * ratio[1];
			paddingTop = Math.round(basePaddingTop * ratio[1]);
			paddingBottom = Math.round(basePaddingBottom * ratio[1]);

			bitmapDrawable = new BitmapDrawable(NoteApplication.getAppContext().getResources(), image);
		}
	}

	@Override
	public Drawable getDrawable() {
		return bitmapDrawable;
	}

	@Override
	public void detachPage(Page page) {
		// The bitmap is recycled as soon as the page goes, so a drawable fetched earlier must not
		// be drawn afterwards.
		super.detachPage(page);
		this.release();
	}

	@Override
	public void writeJson(JSONObject json, Object params, String noteDir) throws JSONException {
		JSONObject shadingObject = new JSONObject();
		if (file != null) {

			String targetDir = NoteFileStore.getNoteDir(noteDir);
			// If the image sits in another directory, it is moved into the note directory and the
			// field is repointed there, so only the file name needs to be stored.
			if (!targetDir.equals(file.getParent())) {
				NoteUtils.logInfo("NewShading", "rename file to target");

				NoteUtils.createDirectoryIfNotExists(targetDir);
				File targetFile = new File(targetDir, file.getName());
				file.renameTo(targetFile);
				file = targetFile;
			}

			shadingObject.put("background", file.getName());
		}
		shadingObject.put("padding-left", paddingLeft);
		// Unscaled values are written, because the scaled ones depend on the page the image was
		// last fitted to.
		shadingObject.put("padding-top", basePaddingTop);
		shadingObject.put("padding-right", paddingRight);
		shadingObject.put("padding-bottom", basePaddingBottom);
		shadingObject.put("line-height", baseLineHeight);
		shadingObject.put("color", color);
		shadingObject.put("style", backgroundId);
		json.put("shading", shadingObject);
	}

	@Override
	public void readJson(JSONObject json, Object params, String noteDir) throws JSONException {
		JSONObject shadingObject = json.getJSONObject("shading");

		paddingLeft = shadingObject.getInt("padding-left");
		// Only the base values are filled here. The scaled paddingTop, paddingBottom and
		// lineHeight get their values in onPageAttached, once an image is loaded.
		basePaddingTop = shadingObject.getInt("padding-top");
		paddingRight = shadingObject.getInt("padding-right");
		basePaddingBottom = shadingObject.getInt("padding-bottom");
		baseLineHeight = shadingObject.getInt("line-height");
		color = shadingObject.getInt("color");
		String dir = NoteFileStore.getNoteDir(noteDir);
		file = shadingObject.has("background")
				? backgroundFile(dir, shadingObject.getString("background")) : null;
		backgroundId = shadingObject.getInt("style");
		// A named image that no longer exists on disk leaves hasBackground false.
		hasBackground = file != null && file.exists();
	}

	@Override
	public void writeStreamTo(JsonWriter writer, Object params, String noteDir) throws IOException {
		writer.name("shading");
		writer.beginObject();
		if (file != null) {

			String targetDir = NoteFileStore.getNoteDir(noteDir);
			if (!targetDir.equals(file.getParent())) {
				NoteUtils.logInfo("NewShading", "rename file to target");

				NoteUtils.createDirectoryIfNotExists(targetDir);
				File targetFile = new File(targetDir, file.getName());
				file.renameTo(targetFile);
				file = targetFile;
			}

			writer.name("background").value(file.getName());
		}

		writer.name("padding-left").value(paddingLeft);
		writer.name("padding-top").value(basePaddingTop);
		writer.name("padding-bottom").value(basePaddingBottom);
		writer.name("padding-right").value(paddingRight);
		writer.name("line-height").value(baseLineHeight);
		writer.name("color").value(color);
		writer.name("style").value(backgroundId);
		writer.endObject();
	}

	@Override
	public void readStream(JsonReader reader, Object params, String noteDir) throws IOException {

		// Keys are matched by name, so their order in the stream does not matter. This is why the
		// writer's key order can differ from writeJson's.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("padding-left".equals(name)) {
				paddingLeft = reader.nextInt();
			} else if ("padding-top".equals(name)) {
				basePaddingTop = reader.nextInt();
			} else if ("padding-right".equals(name)) {
				paddingRight = reader.nextInt();
			} else if ("padding-bottom".equals(name)) {
				basePaddingBottom = reader.nextInt();
			} else if ("line-height".equals(name)) {
				baseLineHeight = reader.nextInt();
			} else if ("color".equals(name)) {
				color = reader.nextInt();
			} else if ("background".equals(name)) {
				String dir = NoteFileStore.getNoteDir(noteDir);
				file = backgroundFile(dir, reader.nextString());
				// hasBackground is set only when the record names an image. Otherwise it keeps the
				// value it already had.
				hasBackground = file.exists();
			} else if ("style".equals(name)) {
				backgroundId = reader.nextInt();
			} else {
				// Unknown keys are skipped, so records with extra fields still load.
				reader.skipValue();
			}

		}
		reader.endObject();
	}
	// the background is stored by plain file name inside the note directory
	private static File backgroundFile(String dir, String name) {
		// Any directory part of the stored name is dropped, so a/b/c.png resolves to c.png inside
		// dir.
		return new File(dir, new File(name).getName());
	}

	public void release(){
		// The bitmap is recycled and the reference dropped, so the next onPageAttached loads a
		// fresh one.
		if(bitmapDrawable!=null){
			if(bitmapDrawable.getBitmap()!=null){
				bitmapDrawable.getBitmap().recycle();
			}
			bitmapDrawable=null;
		}
	}
}
