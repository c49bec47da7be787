/*
 * Callback that receives a new width and height.
 */
package com.pelrofen.note.engine.view;

public abstract interface SizeCallback {
    void onSizeChanged(int w, int h);
}
