/*
 * Callback that reports writing being switched on or off as a boolean.
 */
package com.pelrofen.note.engine.view;

public abstract interface WritingCallback
{
  public abstract void onWritingToggled(boolean paramBoolean);
}
