/*
 * Plain data holder describing one stroke, which InkCanvas.addStroke passes to the native canvas.
 */
package com.zenlarel.digitalink.core;

public class PenRecord {
	public int[] penRecords;
	public int recordSize;
	public int penType;
	public int penColor;
	public float penWidth;
	public float scale = 1.0f;
}
