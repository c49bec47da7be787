/*
 * Pans the line-writing draw view opposite to a pan on the preview, negating both deltas, then
 * redraws it.
 */
package com.pelrofen.view.util;

import com.pelrofen.view.OnPanListener;

class LinePreviewMoveListener implements OnPanListener {
    @Override
    public void onPan(int direction, float hDelta, float vDelta) {
        owner.lineDrawView.translateByMode(direction, -hDelta, -vDelta);
        owner.lineDrawView.refresh();
    }

    final LineDrawController owner;

    LinePreviewMoveListener(LineDrawController owner) {
        this.owner = owner;
    }
}
