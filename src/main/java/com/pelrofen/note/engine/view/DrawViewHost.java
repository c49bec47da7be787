package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.HistoryListener;
import com.pelrofen.note.engine.document.Page;

/**
 * Host contract for a drawing surface. It covers lifecycle (prepare, start, pause, resume, stop,
 * recycle), the page, size, saving and loading, the history and tools, and the callbacks for view
 * state, matrix and size changes.
 */
public abstract interface DrawViewHost extends DrawableLayer
{
  public abstract void rebuild();

  public abstract void recycle();

  public abstract void pause();

  public abstract void clearAll();

  public abstract void resume();

  public abstract boolean isReady();

  public abstract void prepare();

  public abstract void start();

  public abstract void stop();

  public abstract void setPage(Page paramPage);

  public abstract void setViewStateCallback(ViewStateCallback paramViewStateCallback);

  public abstract void setMatrixCallback(MatrixCallback paramMatrixCallback);

  public abstract void reset();

  public abstract void setSize(int paramInt1, int paramInt2);

  public abstract void setSizeCallback(SizeCallback paramSizeCallback);

  public abstract void update();

  public abstract void load();

  public abstract void save();

  public abstract void setHistoryListener(HistoryListener paramHistoryListener);

  public abstract void setLoadingDrawable(Drawable paramDrawable);

  public abstract void fit();

  public abstract RectF getVisibleRect();

  public abstract ActionHistory getHistory();

  public abstract ToolManager getToolManager();

  public abstract View findViewById(int paramInt);

  public abstract void invalidateView();

  public abstract int getWidth();
}
