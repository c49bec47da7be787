/*
 * Maps mode numbers to element creators and tracks the active creator plus one earlier creator to
 * return to. setMode switches and tells the listener the old and new mode numbers; revertMode goes
 * back once. Modes 0 to 4 are registered at construction.
 */
package com.pelrofen.note.engine.element;

import android.util.SparseArray;

public final class ToolManager {
	private SparseArray<ElementCreator> factories;
	
	private ElementCreator currentFactory;
	
	private ElementCreator previousFactory;
	
	private ModeListener modeListener;
	
	public ToolManager() {
		factories = new SparseArray<ElementCreator>();
		registerFactories();
	}
	
	public void registerFactories() {
		factories.put(4, new EmptyCreator(this));
		factories.put(0, new PenTool());
		factories.put(1, new PictureTool());
		factories.put(2, new TextElementFactory());
		factories.put(3, new EraserFactory());
	}
	
	/**
	 * Picking the current creator again returns without notifying. Only leaving mode 0, 2 or 3
	 * updates previousFactory, so after 0 to 1 to 4, revertMode returns to 0. An unregistered mode
	 * sets the current creator to null, and the old mode is -1 when none was set.
	 */
	public ElementCreator setMode(int newMode) {
		if (currentFactory == factories.get(newMode)) {
			return currentFactory;
		}
		int oldMode = getModeOf(currentFactory);
		switch (oldMode) {
		case 0:
		case 3:
		case 2:
			previousFactory = currentFactory;
			break;
		default:
			break;
		}
		currentFactory = factories.get(newMode);
		if (modeListener != null) {
			modeListener.onModeChanged(oldMode, newMode);
		}
		return currentFactory;
	}
	
	/**
	 * Returns the creator being left, not the one restored, and clears previousFactory so a second
	 * call changes nothing.
	 */
	public ElementCreator revertMode() {
		if (previousFactory == null) {
			return currentFactory;
		}
		ElementCreator oldFactory = currentFactory;
		currentFactory = previousFactory;
		previousFactory = null;
		if (modeListener != null) {
			modeListener.onModeChanged(getModeOf(oldFactory),
					getModeOf(currentFactory));
		}
		return oldFactory;
	}
	
	public ElementCreator getFactory(int mode) {
		return factories.get(mode);
	}
	
	/**
	 * Falls back to mode 0 without telling the listener.
	 */
	public ElementCreator getCurrentFactory() {
		if (currentFactory == null) {
			currentFactory = factories.get(0);
		}
		return currentFactory;
	}
	
	/**
	 * SparseArray.indexOfValue compares with ==, so only the registered instances map back to
	 * their mode; null gives -1.
	 */
	public int getModeOf(ElementCreator factory) {
		if (factory == null) {
			return -1;
		} else {
			return factories.keyAt(factories.indexOfValue(factory));
		}
	}
	
	public void setModeListener(ModeListener modeListener) {
		this.modeListener = modeListener;
	}
}
