/*
 * Variant of MatrixTransition that also requires the view to be shown. Undo and redo animate, and
 * return true, only when the view is moveable and isShown. view2 holds the same view as the
 * inherited field.
 */
package com.pelrofen.note.engine.view;

class ShownMatrixTransition extends MatrixTransition {
  final NewMoveableDrawView view2;

  public ShownMatrixTransition(NewMoveableDrawView view,
      MatrixState2 from, MatrixState2 to, int duration) {
    super(view, from, to, duration);
    view2 = view;
  }

  @Override
  public boolean undo() {
    if (view2.moveable && view2.isShown()) {
      view2.animateTo(from, duration);
      return true;
    }
    return false;
  }

  @Override
  public boolean redo() {
    if (view2.moveable && view2.isShown()) {
      view2.animateTo(to, duration);
      return true;
    }
    return false;
  }
}
