/*
 * Text style sink for size, colour and a shadow; TextStyleListener applies the calls to a
 * TextEditor.
 */
package com.pelrofen.note.engine.view;

public abstract interface TextStyleCallback
{
  public abstract void setTextSize(int paramInt);

  public abstract void setShadow(boolean paramBoolean, int paramInt, float paramFloat1, float paramFloat2, float paramFloat3);

  public abstract void setTextColor(int paramInt);
}
