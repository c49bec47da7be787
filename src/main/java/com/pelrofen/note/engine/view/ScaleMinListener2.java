/*
 * Handles a zoom-to-minimum request for NewDrawViewGroup. Logging, tracking and the action code
 * run before the checks, so even ignored requests are counted. The request is ignored while the
 * moveable view animates or input is locked.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.NoteUtils;

class ScaleMinListener2 implements ScaleMinCallback {
  final NewDrawViewGroup owner;

  ScaleMinListener2(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onScaleMin() {
    NoteUtils.logInfo("NewDrawViewGroup", "onScaleMin");
    AnalyticsHelper.trackEvent(owner.getContext(), "EditNoteFragment",
        "Click Action", "EditNoteFragment Btn Scale Min", 0L);
    ActionCodeRecorder.record(3345);
    if (owner.moveableView.isAnimating()) {
      return;
    }
    if (owner.inputLocked) {
      return;
    }
    // Saving state first lets a later restoreState go back to this zoom; WritingToggleListener
    // does that when stateSaved is set.
    owner.moveableView.saveState();
    float target = owner.moveableView.minScale;
    owner.moveableView.setZoom(target, true);
    owner.setIndicatorVisible(false);
  }
}
