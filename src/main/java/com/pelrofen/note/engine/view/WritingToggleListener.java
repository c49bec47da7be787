/*
 * Switches NewDrawViewGroup into or out of line-writing mode, unless input is locked. Each call
 * sets the moveable view's moveable state and records its own analytics event and action code.
 * Switching on shows the toolbar button, clips the move rect to a visible tow view, ends any
 * selection, sets tool mode 0 and may zoom in. Switching off only hides the button.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class WritingToggleListener implements WritingCallback {
  final NewDrawViewGroup owner;

  WritingToggleListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onWritingToggled(boolean active) {
    if (owner.inputLocked) {
      return;
    }
    owner.moveableView.setMoveable2(active);
    if (active) {
      AnalyticsHelper.trackEvent(owner.getContext(), "EditNoteFragment",
          "Click Action", "EditNoteFragment Btn Start Line Writing", 0L);
      ActionCodeRecorder.record(3343);
      owner.toolbarButton.setVisibility(View.VISIBLE);
      if (owner.towView.getVisibility() == View.VISIBLE) {
        owner.moveableView.setMoveRect(owner.towView.getClipRect());
      }
      if (owner.drawView.isSelecting()) {
        owner.drawView.deselect2();
      }
      owner.drawView.elementCreator.setMode(0);
      // Zoom is only adjusted when the current scale is below 1.8. A saved state wins over the
      // writing zoom of 1.8.
      if (owner.drawView.transform.scale < 1.8F) {
        if (owner.moveableView.stateSaved) {
          owner.moveableView.restoreState();
        } else {
          owner.moveableView.setZoom(1.8F, true);
        }
      }
    } else {
      AnalyticsHelper.trackEvent(owner.getContext(), "EditNoteFragment",
          "Click Action", "EditNoteFragment Btn Close Writing Line", 0L);
      ActionCodeRecorder.record(3344);
      owner.toolbarButton.setVisibility(View.GONE);
    }
  }
}
