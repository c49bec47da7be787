/*
 * Extends DrawableLayer, so any implementer must also provide that type's members. Beyond what its
 * own comment lists, it exposes locking and showing an indicator, blocking and unblocking touch,
 * hiding the toolbar, refreshing shading, a page background and loading drawable, a zoom-out to
 * minimum scale, and a forced redraw that leaves ink out.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.HistoryListener;
import com.pelrofen.note.engine.document.Page;

/**
 * Host contract for a drawing surface. It covers lifecycle (pause, resume, release), the page,
 * size, text, selection, undo, the history and tools, and the callbacks for view
 * state, matrix and size changes.
 */
public abstract interface DrawViewHost extends DrawableLayer
{

  public abstract void release();

  public abstract void onPause();

  public abstract void clearAll();

  public abstract void onResume();

  public abstract void setPage(Page paramPage);

  public abstract void setViewStateCallback(ViewStateCallback paramViewStateCallback);

  public abstract void setMatrixCallback(MatrixCallback paramMatrixCallback);

  public abstract void resizeBitmaps(int paramInt1, int paramInt2);

  public abstract void setSizeCallback(SizeCallback paramSizeCallback);

  public abstract void setHistoryListener(HistoryListener paramHistoryListener);

  public abstract void setLoadingDrawable(Drawable paramDrawable);

  public abstract RectF getPageRect();

  public abstract ActionHistory getActionHistory();

  public abstract ToolManager getElementCreator();

  /**
   * Same generic signature as View.findViewById, so a View subclass satisfies it by inheritance,
   * and the caller's expected type fixes T.
   */
  public abstract <T extends View> T findViewById(int paramInt);

  public abstract void commitText();

  public abstract void lockIndicator();

  public abstract void showIndicator();

  public abstract void zoomOutToMinScale();

  public abstract void undo();

  public abstract void redo();

  public abstract void forceRedrawWithoutInk();

  public abstract void drawNewElementAndSelect();

  /**
   * The only command here that reports its outcome, as a boolean, instead of returning void.
   */
  public abstract boolean deselect();

  public abstract void blockTouch();

  public abstract void unblockTouch();

  public abstract void hideToolbar();

  public abstract void onPageSwitching();

  public abstract void refreshShading();

  public abstract void setPageBackground(Drawable paramDrawable);

  public abstract DrawElement getSelectedItem();

  public abstract void removeSelected();

  public abstract void showPenTools();

  public abstract void hidePenTools();

  /**
   * Matches View.getWidth, so a View subclass implementing this interface needs no extra code for
   * it.
   */
  public abstract int getWidth();
}
