package com.pelrofen.note.engine.view;

/**
 * @Description: Tool type enum
 */
public enum ToolType {

    /**
     * Tools handled by the editor; only TEXT gets its own setup and teardown in ToolChangeHandler.
     */
    INK,

    TEXT,

    PICTURE,

    ERASER,

    SELECT;

}
