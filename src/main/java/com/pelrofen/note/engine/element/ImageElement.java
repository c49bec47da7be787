package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;

import com.pelrofen.note.engine.document.Page;

import java.io.File;

/*
 * 使用了LayerGroup(图层组合)
 */
public class ImageElement extends LayerGroup {

    private File file;

    public ImageElement(Page parent, String layerName, File file) {
        super(parent, layerName);
        this.file = file;
    }

    public File getFile() {
        return file;
    }


    public Bitmap getThumbnail() {
        int maxWidth = ViewTransform.getWidth();
        int maxHeight = ViewTransform.getHeight();
        // The cache key is the absolute path alone, so the first size requested for a file is the
        // one reused for every later request. The second bound is a pixel count, the view's area.
        return style.getBitmap(file.getAbsolutePath(), maxWidth, maxWidth * maxHeight);
    }

    public void evictFromCache() {
        style.removeBitmap(file.getAbsolutePath());
    }
}
