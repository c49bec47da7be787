/*
 * Parameterless signal; ScaleMinListener2 answers it by zooming to minScale.
 */
package com.pelrofen.note.engine.view;

public abstract interface ScaleMinCallback
{
  public abstract void onScaleMin();
}
