/*
 * Callback told whether undo and redo are available after each history change.
 */
package com.pelrofen.note.engine.action;

public interface HistoryListener {
	void onChanged(boolean canUndo, boolean canRedo);
}
