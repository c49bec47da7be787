/*
 * Paints the image background and then a text label with the page's creation date in the bottom
 * padding, right-aligned. The label is built once per instance in onPageAttached, and only if the
 * scaled bottom padding is above zero. Until then, draw paints only the background.
 */
package com.pelrofen.note.engine.shading;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.note.engine.ToolbarIds;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.TextElement;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateShading extends ImageShading {
	/**
	 * Resolved once, during class initialization, and shared by every instance.
	 */
	private static final int dateColor = NoteApplication.getAppContext().getResources().getColor(ToolbarIds.toolbarId);
	private TextElement dateLayer; // not stored in file

	public DateShading(File file, int backgroundId) {
		super(file, backgroundId);
	}

	public DateShading(ImageShading shading) {
		super(shading);
	}

	@SuppressLint("SimpleDateFormat")
	private CharSequence formatDate(long creationDate) { // milisecond
		// Uses English month names whatever the device locale is: an abbreviated month, a
		// two-digit day and a four-digit year.
		Format formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		return formatter.format(new Date(creationDate));
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		if (dateLayer != null) {
			dateLayer.drawContent(c, null, null);
		}
	}

	@Override
	protected void onPageAttached(Page page) {
		// This call must come first, because the parent scales paddingBottom to the loaded image
		// and the font size below is derived from that scaled value.
		super.onPageAttached(page);
		if (dateLayer == null && paddingBottom > 0) {
			DrawList drawList = this.page.getDrawList();
			TextElement layer = new TextElement(drawList);

			TextPaint textPaint = new TextPaint();
			// For example, a paddingBottom of 100 gives 40 px text and a 240 px wide layout, which
			// wraps any longer text.
			float textSize = paddingBottom / 2.5f;
			textPaint.setTextSize(textSize);
			textPaint.setColor(dateColor);

			CharSequence value = formatDate(this.page.getCreationDate());
			Layout layout = new StaticLayout(value, textPaint,
					(int) (textSize * 6), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
			layer.setLayout(layout, 1);
			// place the date in the bottom-right corner, centred in the bottom padding
			float dis = (paddingBottom - layout.getHeight()) / 2;
			int right = (int) (this.page.getWidth() - dis);
			int bottom = (int) (this.page.getHeight() - dis);

			layer.setRect(right - layout.getWidth(), bottom - layout.getHeight()
					, right, bottom);

			dateLayer = layer;
		}
	}

	public float getRatio() {
		return 5.0f;
	}
}
