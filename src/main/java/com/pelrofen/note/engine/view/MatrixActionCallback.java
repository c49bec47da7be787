/*
 * Callback that receives a scale matrix with a float value, and a finish signal.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

public abstract interface MatrixActionCallback
{
  public abstract void onFinish();

  public abstract void applyScaleMatrix(Matrix paramMatrix, float paramFloat);
}
