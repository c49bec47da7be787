/*
 * Callback that reports a region change as four ints, a float and an int.
 */
package com.pelrofen.note.engine.view;

public abstract interface RegionChangeCallback
{
  public abstract void onRegionChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat, int paramInt5);
}
