/*
 * Maps the dual callback to the board listener: onSecondary calls onPause and onPrimary calls
 * onStop. Each call is skipped while no board listener is set.
 */
package com.pelrofen.note.engine.view;

class ToolbarListener implements DualCallback {
    ToolbarListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onSecondary() {
        if (that.boardListener != null) {
            that.boardListener.onPause();
        }
    }

    @Override
    public void onPrimary() {
        if (that.boardListener != null) {
            that.boardListener.onStop();
        }
    }
}
