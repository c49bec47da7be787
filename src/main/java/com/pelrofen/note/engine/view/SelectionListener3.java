/*
 * Bridges selection events to NewDrawViewGroup's select view, tool mode and outer selection
 * listener. When a selection becomes active, it records analytics and sets the element creator to
 * mode 2 for text elements. For other elements it turns editing off and uses mode 1. It then shows
 * the element in the select view and refreshes. When a selection ends, picture elements call
 * revertMode, the select view is cleared and historyManager.notifyListener runs. Both paths then
 * forward to the owner's selectionListener if set, and onHide hides the select view, turns editing
 * off and forwards too.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;

class SelectionListener3 implements SelectionListener {
  final NewDrawViewGroup owner;

  SelectionListener3(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onVisibilityChanged(boolean selectionActive, final DrawElement element) {
    if (selectionActive) {
      NoteUtils.logInfo("NewDrawViewGroup", "mSelectView visible:" + element);
      AnalyticsHelper.trackEvent(owner.getContext(), "EditNoteFragment",
          "Check Action", "EditNoteFragment Long Press Select Element", 0L);
      ActionCodeRecorder.record(3347);
      if (element instanceof TextElement) {
        owner.drawView.elementCreator.setMode(2);
      } else {
        owner.selectView.setEditable(false);
        owner.drawView.elementCreator.setMode(1);
      }
      owner.selectView.selectElement(element);
      owner.drawView.refresh();
    } else {
      if (element instanceof PictureElement) {
        owner.drawView.elementCreator.revertMode();
      }
      NoteUtils.logInfo("NewDrawViewGroup", "deselect:" + element);
      owner.selectView.clearSelection();
      owner.drawView.historyManager.notifyListener();
    }
    if (owner.selectionListener != null) {
      owner.selectionListener.onVisibilityChanged(selectionActive, element);
    }
  }

  @Override
  public void onHide() {
    owner.selectView.hide();
    owner.selectView.setEditable(false);
    if (owner.selectionListener != null) {
      owner.selectionListener.onHide();
    }
  }
}
