/*
 * Forwards an action to the owning group's layout listener as onStart, and does nothing when no
 * listener is set.
 */
package com.pelrofen.note.engine.view;

class ActionListener implements ActionCallback {
  final NewDrawViewGroup owner;

  ActionListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onAction() {
    if (owner.layoutListener != null) {
      owner.layoutListener.onStart();
    }
  }
}
