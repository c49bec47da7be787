package com.pelrofen.note.engine.view;

/**
 * Two parameterless actions.
 */
public abstract interface DualCallback
{
  public abstract void onSecondary();

  public abstract void onPrimary();
}
