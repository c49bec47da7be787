/*
 * Decodes the scanner bitmap at the fragment's scanner path into an int handle, draws every ink
 * stroke of the current page onto it, and encodes it back to the same path. It then writes the
 * page data file and posts messages 1008 and 1002 to the fragment's UI handler. Drawing, encoding
 * and JSON failures are only logged, so both messages are still posted after them.
 */
package com.pelrofen.notes.fragment;

import com.zenlarel.digitalink.core.InkCanvas;
import com.zenlarel.digitalink.core.PenRecord;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.scanner.PageDataWriter;
import com.pelrofen.scanner.ScannerEngine;

import java.util.List;

import org.json.JSONException;

/** 
 * The ink save task.
 */
class InkSaveTask implements Runnable {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/**
	 * The constructor.
	 * @param editNoteFragment The edit note fragment.
	 */
	InkSaveTask(final EditNoteFragment editNoteFragment) {
		fragment = editNoteFragment;
	}

	@Override
	public void run() {
	    /** loaded bitmap. */
		final int bitmap = ScannerEngine.decodeImageS(fragment.scannerBitmapPath, 3);
		// Each item is cast to InkStroke below, so this relies on the list holding only strokes.
		final List<DrawElement> items = fragment.currentPage.getDrawItems(InkStroke.class);
		// With no strokes the drawing is skipped, but the bitmap is still re-encoded and the page
		// data still written.
		if (items.size() > 0) {
			final PenRecord[] penRecords = new PenRecord[items.size()];
			for (int i = 0; i < items.size(); ++i) {
				// Stroke coordinates are multiplied by 1 / scale, so a scale of 2.0 halves them;
				// drawLines also receives the scale itself.
				penRecords[i] = ((InkStroke) items.get(i)).toPenRecordScaled(1.0f / fragment.scale);
			}
			if (!InkCanvas.drawLines(penRecords, fragment.noteEngine.getDpi(), fragment.scale, bitmap)) {
				CommonUtil.logError("EditNoteFragment", "InkCanvas drawLines failed");
			}
		}
		// A negative result means the encode failed.
		if (ScannerEngine.encodeImageS(bitmap, fragment.scannerBitmapPath, 80) < 0) {
			CommonUtil.logError("EditNoteFragment", "ScannerEngine encodeImageS failed");
		}
		try {
			PageDataWriter.write(fragment.currentPage, fragment.scannerFilePath, fragment.scale, fragment.bitmapHeight, fragment.bitmapWidth);
		} catch (JSONException e2) {
			CommonUtil.logWarn("EditNoteFragment", e2.getMessage());
		}
		fragment.uiHandler.obtainMessage(1008).sendToTarget();
		fragment.uiHandler.obtainMessage(1002).sendToTarget();
	}

}
