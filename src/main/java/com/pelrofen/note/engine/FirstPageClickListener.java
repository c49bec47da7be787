package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.RenderedPage;
import com.pelrofen.note.engine.storage.NoteFileStore;

import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.io.IOException;

/**
 * @ClassName: com.pelrofen.note.engine.FirstPageClickListener.java
 * @Description: Listener for "go to first page" clicks.
 */
class FirstPageClickListener implements View.OnClickListener {
	final NoteActivity activity;

	FirstPageClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Reloads the document before reading page 0, so any unsaved in-memory changes are
		// replaced.
		activity.loadDocument();
		// A loaded page draws through a plain DrawList, and the demo's tools work on a
		// PageDrawList: the saved page is read into a rendered page that takes its place.
		final Page saved = activity.document.getPage(0);
		final Page page = new RenderedPage(activity.document, saved.getWidth(), saved.getHeight());
		page.setPath(saved.getStoragePath());
		page.applyShading(saved.getShading());
		try {
			JsonReader reader = new JsonReader(new FileReader(
					NoteFileStore.getNoteDir(activity.document.getDirectory()) + page.getStoragePath()));
			reader.beginObject();
			while (reader.hasNext()) {
				if ("draw-element".equals(reader.nextName())) {
					page.getDrawList().writeStream(reader, page, activity.document.getDirectory());
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (IOException e) {
			NoteUtils.logWarn("FirstPageClickListener", "reload error: " + e.getMessage());
		}
		activity.document.removePage(0);
		activity.document.insertPage(0, page);
		page.open();
		// The view waits for its next draw while it reloads, so the reload runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.drawView.loadDocument(page.getDrawList());
				activity.drawView.postInvalidate();
			}
		}, "ReloadPage").start();
	}
}
