/*
 * Posted task that calls removeAdsorbX on a SelectView with its captured value.
 */
package com.pelrofen.note.engine.view;

class SelectDRunnable implements Runnable {
  final SelectView view;
  private final float value;

  SelectDRunnable(SelectView view, float value) {
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    view.removeAdsorbX(value);
  }
}
