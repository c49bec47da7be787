package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.RenderedPage;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.PageDrawList;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.storage.NoteFileStore;

import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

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
					page.getDrawList().readStream(reader, page, activity.document.getDirectory());
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (IOException e) {
			NoteUtils.logWarn("FirstPageClickListener", "reload error: " + e.getMessage());
		}
		// The root box was saved first among the page's text boxes: its text goes back to the
		// rendered page's own root box, and the loaded copy is dropped.
		List<DrawElement> texts = page.getDrawList().getElementsOf(TextElement.class);
		if (texts.size() > 1) {
			((PageDrawList) page.getDrawList()).getRootTextBox()
					.setLayout(((TextElement) texts.get(1)).getLayout(), 1.0f);
			page.getDrawList().removeElement(texts.get(1), false);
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
