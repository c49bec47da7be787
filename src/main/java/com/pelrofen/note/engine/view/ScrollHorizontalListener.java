/*
 * Scrolls the draw view horizontally by the negated amount, passing the first argument through,
 * then refreshes it.
 */
package com.pelrofen.note.engine.view;

class ScrollHorizontalListener implements ScrollListener {
  final NewDrawViewGroup owner;

  ScrollHorizontalListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void scrollBy(int hasPage, float lastY) {
    // The cast runs before the negation, so a lastY of 2.7 becomes 2 and the view moves by -2.
    owner.drawView.translateByMode(hasPage, -(int) lastY, 0.0F);
    owner.drawView.refresh();
  }
}
