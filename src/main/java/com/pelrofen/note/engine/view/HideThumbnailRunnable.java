/*
 * Posted task that hides a ThumbnailView by setting it GONE.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

class HideThumbnailRunnable implements Runnable {
  final ThumbnailView view;

  HideThumbnailRunnable(ThumbnailView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.setVisibility(View.GONE);
  }
}
