package com.pelrofen.note.engine.view;

/**
 * Maps primary to secondary and secondary to tertiary on the layout listener.
 */
class DualActionListener implements DualCallback {
  final NewDrawViewGroup owner;

  DualActionListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onSecondary() {
    if (owner.layoutListener != null) {
      owner.layoutListener.onTertiaryAction();
    }
  }

  @Override
  public void onPrimary() {
    if (owner.layoutListener != null) {
      owner.layoutListener.onSecondaryAction();
    }
  }
}
