package com.pelrofen.note.engine.view;

/**
 * @Description: Listens for tool changes
 */
public interface ToolChangeListener {
    /**
     * oldTool may be null on the first change; ToolChangeHandler checks for that.
     */
    void onToolChanged(ToolType oldTool, ToolType newTool);
}
