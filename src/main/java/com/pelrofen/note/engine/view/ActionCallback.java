/*
 * Callback interface with one parameterless action; ActionListener implements it.
 */
package com.pelrofen.note.engine.view;

public abstract interface ActionCallback
{
  public abstract void onAction();
}
