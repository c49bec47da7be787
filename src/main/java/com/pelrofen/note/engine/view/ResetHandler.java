package com.pelrofen.note.engine.view;

/**
 * @Description: Forwards the ready callback to the layout listener
 */
class ResetHandler implements ReadyCallback {

    final NewDrawViewGroup group;

    ResetHandler(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void onReady() {
        // The listener may be null; in that case the ready signal is dropped.
        if (group.layoutListener != null) {
            group.layoutListener.onResume();
        }
    }
}
