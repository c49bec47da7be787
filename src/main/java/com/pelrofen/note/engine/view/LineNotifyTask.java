package com.pelrofen.note.engine.view;

/**
 * Tells the GL view's viewport listener the page's lines and the current line.
 */
class LineNotifyTask implements Runnable {
    final GLMoveableDrawView view;

    LineNotifyTask(GLMoveableDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.scrollListener2 != null) {
            // The lines come before the offset, so the listener knows the line height before the
            // position.
            view.scrollListener2.onToggled(view.hasPage, view.lineHeight);
            view.scrollListener2.onScaleChanged(view.scrollOffset, view.isAtBottomEdge());
        }
    }
}
