/*
 * Callback that receives a rect, a scale and a second rect each time the viewport changes.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Rect;

public interface ViewportChangeListener {
    /**
     * 当显示区域改变时回调
     * @param scale 显示缩放倍数
     */
    public void onViewportChanged(Rect matrix, float scale, Rect tf);
}
