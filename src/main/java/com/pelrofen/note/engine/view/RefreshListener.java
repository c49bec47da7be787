/*
 * Callback interface with a single refresh method that takes no arguments.
 */
package com.pelrofen.note.engine.view;

public interface RefreshListener {
    public void refresh();
}
