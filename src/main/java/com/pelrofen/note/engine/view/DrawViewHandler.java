/*
 * Main-thread message handler for a DrawView. Message 0 forwards an ink-down point, carried in
 * arg1 and arg2, to the gesture listener. Message 1 notifies the select-change listener and
 * invalidates the view for a full redraw. Other message codes are ignored.
 */
package com.pelrofen.note.engine.view;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.note.engine.NoteUtils;

class DrawViewHandler extends Handler {
  final DrawView view;

  DrawViewHandler(DrawView view) {
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 0:
        int x = msg.arg1;
        int y = msg.arg2;
        if (view.gestureListener != null) {
          view.gestureListener.onInkDown(x, y);
        }
        return;
      case 1:
        if (view.selectChangeListener != null) {
          view.selectChangeListener.onTriggered();
        }
        NoteUtils.logInfo("DrawView", "msg:MSG_MAIN_THREAD_REDRAW_ALL");
        view.invalidate();
        return;
    }
  }
}
