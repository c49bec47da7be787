package com.pelrofen.note.engine.element;

/**
 * A creator whose create always returns null, so its mode adds nothing.
 */
class EmptyCreator extends ElementCreator {
	final ToolManager owner;
	
	EmptyCreator(ToolManager manager) {
		super();
		this.owner = manager;
	}
	
	@Override
	public DrawElement create(DrawList drawList) {
		return null;
	}
	
}
