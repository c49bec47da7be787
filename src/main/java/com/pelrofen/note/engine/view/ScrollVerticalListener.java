/*
 * Scrolls the draw view vertically by the negated amount, passing the first argument through, then
 * refreshes it.
 */
package com.pelrofen.note.engine.view;

class ScrollVerticalListener implements ScrollListener {
  final NewDrawViewGroup owner;

  ScrollVerticalListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void scrollBy(int hasPage, float lastY) {
    // The cast runs before the negation, so a lastY of 2.7 becomes 2 and the move is -2.
    owner.drawView.translateByMode(hasPage, 0.0F, -(int) lastY);
    owner.drawView.refresh();
  }
}
