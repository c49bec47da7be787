/*
 * Callback that receives changed bounds as an integer Rect.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Rect;

public abstract interface RectBoundsCallback
{
  public abstract void onBoundsChange(Rect paramRect);
}
