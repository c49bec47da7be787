/*
 * Callback that receives a changed float rectangle; RectChangeListener3 implements it.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

public abstract interface RectCallback
{
  public abstract void onRectChanged(RectF paramRectF);
}
