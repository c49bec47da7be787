/*
 * Posted task that calls addAdsorbX on a SelectView with its captured value.
 */
package com.pelrofen.note.engine.view;

class SelectCRunnable implements Runnable {
  final SelectView view;
  private final float value;

  SelectCRunnable(SelectView view, float value) {
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    view.addAdsorbX(value);
  }
}
