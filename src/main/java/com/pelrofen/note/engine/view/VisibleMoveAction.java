/*
 * Move step that animates only when moving is enabled and the view is shown on screen, and returns
 * true only when it animated.
 */
package com.pelrofen.note.engine.view;

/**
 * Move action for visible views
 */
class VisibleMoveAction extends MoveAction {

    /**
     * Holds the same view that the inherited view field holds.
     */
    final GLMoveableDrawView visibleView;

    public VisibleMoveAction(GLMoveableDrawView view, MatrixState from, MatrixState to, int index) {
        super(view, from, to, index);
        this.visibleView = view;
    }

    @Override
    public boolean undo() {
        if (visibleView.moveEnabled && visibleView.isShown()) {
            visibleView.animateToState(from,index);
            return true;
        }

        return false;
    }

    @Override
    public boolean redo() {
        if (visibleView.moveEnabled && visibleView.isShown()) {
            visibleView.animateToState(to,index);
            return true;
        }

        return false;
    }
}
