/*
 * Turns taps and long presses on a DrawView into selection changes. In selection mode, a single
 * tap selects the element under the finger, or clears the selection when nothing is hit. With the
 * text tool as current factory, a tap selects a text element there or passes the touch to the
 * render listener. With any other tool the tap is reported as not handled. A long press selects
 * any element under the finger, and down, scroll, fling and show-press do nothing.
 */
package com.pelrofen.note.engine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.ElementCreator;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.element.TextElementFactory;

class DrawGestureListener implements GestureDetector.OnGestureListener {
  final DrawView view;

  DrawGestureListener(DrawView view) {
    this.view = view;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    boolean consumed = true;
    ElementCreator creator = view.elementCreator.getCurrentFactory();
    if (view.selecting) {
      DrawElement element2 = view.findElementAt((int) event.getX(), (int) event.getY());
      if (element2 == null) {
        NoteUtils.logInfo("DrawView", "Gesture deselect()");
        view.deselect2();
      } else {
        view.selectElement(element2);
      }
    } else if ((creator instanceof TextElementFactory)) {
      DrawElement element2 = view.findElementOfType((int) event.getX(), (int) event.getY(), TextElement.class);
      if (element2 == null) {
        if (view.renderListener != null) {
          // No text element was hit, so the raw event and the view's topElement go to the render
          // listener, if one is set.
          view.renderListener.onElementTouch(event, view.topElement);
        }
      } else {
        view.selectElement(element2);
      }
    } else {
      // Neither selecting nor the text tool, so false tells the caller the tap was not handled
      // here.
      consumed = false;
    }
    return consumed;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    NoteUtils.logInfo("DrawView", "onLongPress");
    DrawElement element = view.findElementAt((int) e.getX(), (int) e.getY());
    if (element != null) {
      view.selectElement(element);
    }
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }
}
