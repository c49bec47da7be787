package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.element.DrawElement;

/**
 * Selects the element once the GL view is back at its base zoom.
 */
class ElementAddTask implements Runnable {
    final GLMoveableDrawView view;
    private final DrawElement element;

    ElementAddTask(GLMoveableDrawView view, DrawElement element) {
        this.view = view;
        this.element = element;
    }

    @Override
    public void run() {
        // Posted to run after the zoom has returned, so the frame matches the base-scale view.
        view.selectAtBaseScale(element);
    }
}
