/*
 * Posted task that calls addAdsorbY on a SelectView with its captured value.
 */
package com.pelrofen.note.engine.view;

class SelectERunnable implements Runnable {
  final SelectView view;
  private final float value;

  SelectERunnable(SelectView view, float value) {
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    view.addAdsorbY(value);
  }
}
