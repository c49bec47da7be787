/*
 * Ends a move on NewMoveableDrawView and picks the next view position from where the last element
 * lands on screen. A right edge more than 36 past the view width scrolls sideways by
 * moveRect.left; otherwise the view goes to the next page. Either branch pushes a MatrixTransition
 * with duration 200 when a history manager exists.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

class SnapRunnable implements Runnable {
  final NewMoveableDrawView view;

  SnapRunnable(NewMoveableDrawView view) {
    this.view = view;
  }

  @Override
  public void run() {
    int hasPage = 0;
    view.moving = false;
    // This fails if the element list is empty.
    RectF lastRect = new RectF(view.elementList.getElement(view.elementList.getCount() - 1).getRectCopy());
    view.transform.matrix.mapRect(lastRect);
    // Example: with a width of 1080, a mapped right edge of 1120 exceeds 1116 and scrolls
    // sideways, while an edge of 1116 goes to the next page.
    if ((int) lastRect.right > view.getWidth() + 36) {
      hasPage = (int) view.moveRect.left;
      view.scrollBy(hasPage);
      if (view.historyManager != null) {
        MatrixState2 from = new MatrixState2(view);
        from.offset = view.scrollY2;
        from.matrix.set(view.transform.matrix);
        from.scale = view.transform.scale;
        MatrixState2 to = new MatrixState2(view);
        to.matrix.set(from.matrix);
        to.matrix.postTranslate(-hasPage, 0.0F);
        to.offset = view.scrollY2;
        to.scale = from.scale;
        view.historyManager.putAction(new MatrixTransition(view, from, to, 200));
      }
    } else {
      view.scrollToNextPage();
      if (view.historyManager != null) {
        MatrixState2 from = new MatrixState2(view);
        from.offset = view.scrollY2;
        from.matrix.set(view.transform.matrix);
        from.scale = view.transform.scale;
        MatrixState2 to = new MatrixState2(view);
        to.matrix.set(from.matrix);
        // Example: left 100, pageHeight 1000 and scale 2 translate by (200, -2000), and the offset
        // grows by 1000.
        float tx = view.elementList.getElement(view.elementList.getCount() - 1).getLeft() * view.transform.scale;
        float ty = -view.pageHeight * view.transform.scale;
        to.matrix.postTranslate(tx, ty);
        to.offset = (int) (view.scrollY2 + view.pageHeight);
        to.scale = from.scale;
        view.historyManager.putAction(new MatrixTransition(view, from, to, 200));
      }
    }
    view.touchDownTime = System.currentTimeMillis();
    if (view.scrollListener != null) {
      // hasPage is still 0 when the next-page branch ran.
      view.scrollListener.onScrolled(hasPage, 0, 0);
    }
  }
}
