/*
 * Click handler that returns the draw view to its default state through resetToDefault.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    ResetClickListener(GLDrawBoard ctx) {
        this.that = ctx;
    }
    final GLDrawBoard that;

    @Override
    public void onClick(View v) {
        that.drawView.resetToDefault();
    }
}
