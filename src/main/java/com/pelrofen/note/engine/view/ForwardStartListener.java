/*
 * Relays an action callback to the board listener's onStart, and is skipped while no board
 * listener is set.
 */
package com.pelrofen.note.engine.view;

class ForwardStartListener implements ActionCallback {
    ForwardStartListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onAction() {
        if (that.boardListener != null) {
            that.boardListener.onStart();
        }
    }
}
