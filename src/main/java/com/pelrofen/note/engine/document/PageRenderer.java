package com.pelrofen.note.engine.document;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pelrofen.note.engine.element.ElementCallback;

/**
 * Renders a page to a bitmap and also serves as the page's element callback.
 */
public interface PageRenderer extends ElementCallback {

  /**
   * Render the page to bitmap with desired width and height, limiting
   * drawings to the given roi.
   */
  public Bitmap renderBitmap(int width, int height, RectF roi);

}
