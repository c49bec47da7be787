/*
 * Callback interface that passes one boolean flag per toggle.
 */
package com.pelrofen.note.engine.view;

public abstract interface FlagCallback
{
  public abstract void onToggle(boolean flag);
}
