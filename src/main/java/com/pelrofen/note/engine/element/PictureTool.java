/*
 * Element creator that remembers an image file and either a rect with a value or a center point,
 * then builds a PictureElement from them in create.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Rect;

import com.pelrofen.note.engine.NoteUtils;

import java.io.File;

public class PictureTool extends ElementCreator {

    private File file;
    private Rect bounds;
    private float scale;
    // -1 means no center point was given
    private int centerX;
    private int centerY;

    /**
     * The center is cleared to -1 so create applies only the rect.
     */
    public void setFilePathWithBounds(File filePath, float scale, Rect rect) {
        NoteUtils.logInfo("PictureTool", "setFilePath filePath:" + filePath.getAbsolutePath());
        this.file = filePath;
        this.scale = scale;
        bounds = rect;
        centerX = -1;
        centerY = -1;
    }

    /**
     * bounds is cleared so create only recenters; scale keeps whatever it held before.
     */
    public void setFilePathWithCenter(File filePath, int x, int y) {
        NoteUtils.logInfo("PictureTool", "setFilePath filePath:" + filePath.getAbsolutePath());
        this.file = filePath;
        bounds = null;
        centerX = x;
        centerY = y;
    }

    @Override
    public DrawElement create(DrawList drawList) {
        PictureElement element = new PictureElement(file, drawList);
        // The stored scale value is what setRotation receives.
        element.setRotation(scale);
        // A rect replaces the default three-quarter size from the PictureElement constructor.
        if (bounds != null) {
            element.setRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        // Both coordinates must differ from -1, so a real center of -1 on either axis counts as
        // unset.
        if (centerX != -1 && centerY != -1) {
            NoteUtils.logInfo("PictureTool", "getDrawElement() mCenterX:" + centerX + " mCenterY:" + centerY);
            element.moveTo2(centerX, centerY);
        }
        return element;
    }

}
