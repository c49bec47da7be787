/*
 * Receives the hue bitmap once ColorPickerBitmapTask has built it.
 */
package com.pelrofen.notes.app;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmapReady(Bitmap bitmap);
}
