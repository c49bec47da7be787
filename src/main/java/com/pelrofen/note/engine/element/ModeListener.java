package com.pelrofen.note.engine.element;

/**
 * Told the old and new tool mode numbers when the tool changes.
 */
public interface ModeListener {
	void onModeChanged(int oldMode, int newMode);
}
