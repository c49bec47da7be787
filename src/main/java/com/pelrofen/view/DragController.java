package com.pelrofen.view;

/**
 * Starts drags on a group's items and reports them to its listener.
 */
public interface DragController {
    void setDragEventListener(DragEventListener listener);

    void setActive(boolean active);

    void setDragEnabled(boolean enabled);
}
