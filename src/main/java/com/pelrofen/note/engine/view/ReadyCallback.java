/*
 * Parameterless callback signalling that its source is ready.
 */
package com.pelrofen.note.engine.view;

public abstract interface ReadyCallback
{
  public abstract void onReady();
}
