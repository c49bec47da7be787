/*
 * Passes a changed rectangle to the owner's moveable view as its move rect, and ignores changes
 * while the owner's input is locked.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

class RectChangeListener3 implements RectCallback {
  final NewDrawViewGroup owner;

  RectChangeListener3(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onRectChanged(RectF rect) {
    if (owner.inputLocked) {
      return;
    }
    owner.moveableView.setMoveRect(rect);
  }
}
