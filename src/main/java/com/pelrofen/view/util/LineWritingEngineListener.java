/*
 * When a selection hides while the panel is expanded and locked, sets the draw settings mode to 0
 * and unlocks the panel. Visibility changes in any other state are ignored.
 */
package com.pelrofen.view.util;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.view.SelectionListener;

class LineWritingEngineListener implements SelectionListener {

    final LineDrawController panel;

    LineWritingEngineListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onVisibilityChanged(boolean visible, DrawElement current) {
        if (panel.expanded && panel.locked && !visible) {
            panel.drawSettings.setMode(0);
            panel.unlock();
        }
    }
    
}
