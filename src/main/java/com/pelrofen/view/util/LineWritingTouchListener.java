/*
 * Ends taps on the line area. While no animation runs, ACTION_UP picks an action from panelState:
 * collapse, retract, start line writing, open, or expand in place. Any other state only refreshes
 * the draw view after a move. After that the moving flag and the state are cleared. Events that
 * are not dropped by the animation check then go to the gesture detector, whose result is
 * returned.
 */
package com.pelrofen.view.util;

import android.view.MotionEvent;
import android.view.View;

class LineWritingTouchListener implements View.OnTouchListener {

    final LineDrawController panel;

    LineWritingTouchListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // During an animation events are refused outright, so neither the state switch nor the
        // gesture detector sees them.
        if (panel.animating) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            
            switch (panel.panelState) {
                case 1:
                    panel.collapsePanel();
                    break;
                case 2:
                    panel.retractPanel();
                    break;
                case 3:
                    panel.startLineWriting();
                    break;
                case 4:
                    panel.openPanel();
                    break;
                case 5:
                    // State 5 expands the panel right here instead of through a controller method:
                    // it sets the flags, makes the preview visible, opens the tow view and
                    // refreshes both drawing views.
                    panel.expanded = true;
                    panel.fullyExpanded = false;
                    panel.lineDrawView.setMoveable2(true);
                    panel.previewView.setVisibility(View.VISIBLE);
                    panel.towView.setOpenable(true);
                    panel.towView.open();
                    panel.drawView.refresh();
                    panel.lineDrawView.refresh();
                    break;
                default:
                    if (panel.moving) {
                        panel.moving = false;
                        panel.drawView.refresh();
                    }
                    break;
            }
            // Reset after every state, so each new gesture starts from state 0 with no move
            // pending and the line area no longer pressed.
            panel.moving = false;
            panel.panelState = 0;
            panel.lineArea.setPressed(false);
        }
        return panel.gestureDetector.onTouchEvent(event);
    }
    
}
