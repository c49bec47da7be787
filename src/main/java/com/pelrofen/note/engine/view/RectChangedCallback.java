/*
 * Callback that receives a changed float rectangle through onRectChange.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

public abstract interface RectChangedCallback {
    void onRectChange(RectF rectF);
}
