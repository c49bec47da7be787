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
	
	public ViewTransform() {
		this.matrix = new Matrix();
		scale = 1.0f;
	}
}
