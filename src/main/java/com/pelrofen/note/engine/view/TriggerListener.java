/*
 * Callback with no arguments, fired when its source triggers.
 */
package com.pelrofen.note.engine.view;

public interface TriggerListener {
	void onTriggered();
}
