/*
 * Posted task that calls removeAdsorbY on a SelectView with its captured value.
 */
package com.pelrofen.note.engine.view;

class SelectFRunnable implements Runnable {
  final SelectView view;
  private final float value;

  SelectFRunnable(SelectView view, float value) {
    this.view = view;
    this.value = value;
  }

  @Override
  public void run() {
    view.removeAdsorbY(value);
  }
}
