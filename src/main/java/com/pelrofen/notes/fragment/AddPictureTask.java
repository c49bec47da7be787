package com.pelrofen.notes.fragment;

import android.graphics.Rect;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.element.PictureTool;

import java.io.File;

/** 
 * The add picture runnable class. 
 */
class AddPictureTask implements Runnable {
	
    /** The fragment. */
	final EditNoteFragment fragment;
	
	/** The path of source picture file. */
	private final String sourcePath;
	
	private final Rect cropRect;
	
	private final float cropScale;

	/** 
	 * The constructor.
	 * @param editNoteFragment The edit note fragment.
	 * @param path The picture file path.
	 * @param cropRect The target bounds, or null to center the picture.
	 * @param cropScale The scale used together with the bounds.
	 */
	AddPictureTask(final EditNoteFragment editNoteFragment, final String path, final Rect cropRect, final float cropScale) {
		fragment = editNoteFragment;
		sourcePath = path;
		this.cropRect = cropRect;
		this.cropScale = cropScale;
	}

	@Override
	public void run() {
		final PictureTool pictureTool = (PictureTool) fragment.drawController.getCurrentFactory();
		final String tmpFilePath;
		// Files already in the temp directory are used as they are; other files are copied, so the
		// source is never changed.
		if (sourcePath.startsWith(NoteFileStore.getTmpDir())) {
			tmpFilePath = sourcePath;
		} else {
			// copy bitmap to tmp
			tmpFilePath = NoteFileStore.newTmpFilePath();
			// The copy is scaled to fit the shorter page side and capped at 1920 * 1080 pixels.
			final int maxSize = Math.min(fragment.currentPage.getWidth(), fragment.currentPage.getHeight());
			CommonUtil.logInfo("EditNoteFragment", "addPictureAndSelect() begin copyfile");
			// 1920 * 1080 
			NoteUtils.copyBitmapFile2(sourcePath, tmpFilePath, maxSize, 1920 * 1080);
		}
		final File file = new File(tmpFilePath);
		if (!file.exists()) {
			// A failed copy leaves no file; message 1007 then carries 1011 as its first argument,
			// and message 1009 is not sent.
			fragment.uiHandler.obtainMessage(1007, 1011, 0).sendToTarget();
		} else {
			// Without bounds the picture is placed at the middle of the visible page area.
			final int x = fragment.currentPage.getScaledWidth() / 2;
			final int y = fragment.currentPage.getScaledHeight() / 2;
			if (cropRect == null) {
				// The tool's scale slot is the picture's rotation (its EXIF turn); the centre call
				// keeps it.
				pictureTool.setFilePathWithBounds(file, cropScale, null);
				pictureTool.setFilePathWithCenter(file, x, y);
			} else {
				pictureTool.setFilePathWithBounds(file, cropScale, cropRect);
			}
			CommonUtil.logInfo("EditNoteFragment", "addPictureAndSelect() begin drawNewElementAndSelect");
			fragment.uiHandler.sendEmptyMessage(1007);
			fragment.uiHandler.sendEmptyMessage(1009);
		}
	}

}
