/*
 * Undo/redo step for a view move. Undo animates the view back to the from state and redo forward
 * to the to state, both with the stored index. Each returns whether moving was enabled.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.action.Action;

/**
 * Action that handles undo/redo for movement
 */
class MoveAction implements Action {
    final GLMoveableDrawView view;
    MatrixState from;
    MatrixState to;
    int index;

    public MoveAction(GLMoveableDrawView view, MatrixState from, MatrixState to ,int index) {
        this.view = view;
        this.from = from;
        this.to = to;
        this.index = index;
    }

    @Override
    public boolean undo() {
        // When moving is disabled nothing animates, and false tells the caller the step had no
        // effect.
        if (view.moveEnabled) {
            view.animateToState(from,index);
        }
        return view.moveEnabled;
    }

    @Override
    public boolean redo() {
        if (view.moveEnabled) {
            view.animateToState(to,index);
        }
        return view.moveEnabled;
    }
}
