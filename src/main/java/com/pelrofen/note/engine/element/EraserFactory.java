/*
 * Makes a new eraser element on each call, using the current brush size, 25 unless changed.
 */
package com.pelrofen.note.engine.element;

public class EraserFactory extends ElementCreator{
	private int brushSize = 25;
	
	public EraserFactory() {
		super();
	}
	
	public void setBrushSize(int size) {
		brushSize = size;
	}

	@Override
	public DrawElement create(DrawList drawList) {
		return new EraserElement(drawList, brushSize);
	}

}
