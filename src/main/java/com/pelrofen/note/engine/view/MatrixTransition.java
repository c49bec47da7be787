/*
 * Undoable history action that animates a NewMoveableDrawView between two MatrixState2 snapshots
 * over a given duration. Undo goes to from and redo goes to to. Both do nothing and return false
 * while the view is not moveable.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.action.Action;

class MatrixTransition implements Action {
  final NewMoveableDrawView view;
  MatrixState2 from;
  MatrixState2 to;
  int duration;

  public MatrixTransition(NewMoveableDrawView view,
      MatrixState2 from, MatrixState2 to, int duration) {
    this.view = view;
    this.from = from;
    this.to = to;
    this.duration = duration;
  }

  @Override
  public boolean undo() {
    if (view.moveable) {
      view.animateTo(from, duration);
    }
    return view.moveable;
  }

  @Override
  public boolean redo() {
    if (view.moveable) {
      view.animateTo(to, duration);
    }
    return view.moveable;
  }
}
