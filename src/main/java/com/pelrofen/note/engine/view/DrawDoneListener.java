/*
 * Relays the ready callback to the board listener's onResume, and does nothing while no board
 * listener is set.
 */
package com.pelrofen.note.engine.view;

class DrawDoneListener implements ReadyCallback {
    DrawDoneListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onReady() {
        if (that.boardListener != null) {
            that.boardListener.onResume();
        }
    }
}
