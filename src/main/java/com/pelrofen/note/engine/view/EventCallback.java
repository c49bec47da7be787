/*
 * Callback interface carrying a single parameterless event.
 */
package com.pelrofen.note.engine.view;

public abstract interface EventCallback
{
  public abstract void onEvent();
}
