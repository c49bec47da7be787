/*
 * Holds a bitmap of one item's view along with its start, end and current positions, and draw
 * paints that bitmap at the current position.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A snapshot of one item, drawn where it stands while the items move.
 */
class AnimItem {
    final TransitionWrapper wrapper;
    Bitmap bitmap;
    int startX;
    int startY;
    int endX;
    int endY;
    int currentX;
    int currentY;

    AnimItem(TransitionWrapper wrapper, View view, int startX, int startY, int endX, int endY) {
        this.wrapper = wrapper;
        Bitmap cache = view.getDrawingCache();
        // Without a drawing cache a blank bitmap is used instead, at least 1 by 1 because
        // createBitmap rejects zero sizes.
        bitmap = cache != null ? Bitmap.createBitmap(cache)
                : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // The current position starts at the start position until something moves it.
        this.startX = this.currentX = startX;
        this.startY = this.currentY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, currentX, currentY, null);
    }

    @Override
    public String toString() {
        return "(" + startX + "," + startY + ")->(" + endX + "," + endY + ")";
    }
}
