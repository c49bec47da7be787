/*
 * Callback that reports a bounds change through five int arguments.
 */
package com.pelrofen.note.engine.view;

public abstract interface BoundsCallback
{
  public abstract void onBoundsChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
}
