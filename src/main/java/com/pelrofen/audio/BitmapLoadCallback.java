/*
 * Supplies the placeholder bind, the background bitmap load and the final bind used by
 * BitmapCacheLoader.
 */
package com.pelrofen.audio;

import android.graphics.Bitmap;
import android.view.View;

public interface BitmapLoadCallback<T> {
	public abstract void bindDefault(View view);

	public abstract Bitmap loadBitmap(T t);

	public abstract void bindBitmap(Bitmap bitmap, View view);
}
