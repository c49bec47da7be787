package com.pelrofen.note.engine.view;

/**
 * Whether a draw view takes ink (EDIT) or only shows the page (VIEW).
 */
public enum DrawState {
    /**
     * Only two states, so code that switches on this has no third case.
     */
    EDIT, VIEW
}
