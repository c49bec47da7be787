/*
 * Callback that receives progress as a single int.
 */
package com.pelrofen.note.engine.view;

public abstract interface ProgressCallback
{
  public abstract void onProgress(int paramInt);
}
