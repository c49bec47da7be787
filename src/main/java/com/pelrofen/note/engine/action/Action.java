/*
 * Reversible edit step; ActionHistory treats a false return as a step to skip.
 */
package com.pelrofen.note.engine.action;

public interface Action {
    public boolean undo();
    public boolean redo();
}
