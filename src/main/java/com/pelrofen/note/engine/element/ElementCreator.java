/*
 * Produces the draw element a tool adds, given a draw list.
 */
package com.pelrofen.note.engine.element;

public abstract class ElementCreator {
	
	public abstract DrawElement create(DrawList drawList);
}
