package com.pelrofen.note.engine.element;

import android.graphics.Matrix;

/**
 * 用来表示一个viewtransform。
 * 
 */

public class ViewTransform {
	/**
	 * View matrix; scale is kept separately and is not read from the matrix.
	 */
	public Matrix matrix;
	
	public float scale;

	/**
	 * Size in px of the view that draws the page, kept by that view as it changes.
	 */
	private static int width;
	private static int height;
	
	public ViewTransform() {
		this.matrix = new Matrix();
		scale = 1.0f;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static void setSize(int w, int h) {
		width = w;
		height = h;
	}
}
