package com.pelrofen.note.engine.view;

/**
 * After a stroke ends in the move area, the GL view goes on to the next line.
 */
class DelayedMoveTask implements Runnable {
    final GLMoveableDrawView view;

    DelayedMoveTask(GLMoveableDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Cleared before the animation starts, so this pending move counts as done.
        view.needMove = false;
        view.animateToLine();
    }
}
