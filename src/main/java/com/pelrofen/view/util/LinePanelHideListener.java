/*
 * Finishes collapsePanel once its slide ends. It clears the open flags, gives the whole parent
 * back to the draw group, re-anchors the handle to the parent's right or bottom edge and hides the
 * line board.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class LinePanelHideListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.expanded = false;
        owner.animating = false;
        owner.switcherView.setSelected(false);
        RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) owner.drawGroup.getLayoutParams();
        if (owner.horizontal) {
            drawViewGroup.width = RelativeLayout.LayoutParams.MATCH_PARENT;

            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) owner.lineArea.getLayoutParams();
            // Anchors the handle to the parent edge and removes the rules that tied it to the
            // board.
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            indicatorParams.addRule(RelativeLayout.LEFT_OF, 0);
            RelativeLayout.LayoutParams linePanel = (RelativeLayout.LayoutParams) owner.lineBoard.getLayoutParams();
            // The board size becomes MATCH_PARENT (-1). moveLinePanel's delta > 0 branch and
            // startLineWriting's clamp to 0 both rely on that negative value.
            linePanel.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            drawViewGroup.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) owner.lineArea.getLayoutParams();
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            indicatorParams.addRule(RelativeLayout.ABOVE, 0);
            RelativeLayout.LayoutParams linePanel = (RelativeLayout.LayoutParams) owner.lineBoard.getLayoutParams();
            linePanel.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        owner.lineBoard.setVisibility(View.GONE);
        // Ends the blocked load begun by startLineWriting or openPanel.
        owner.lineDrawView.endBlockedLoad();
        owner.parent.requestLayout();
    }

    final LineDrawController owner;

    LinePanelHideListener(LineDrawController owner) {
        this.owner = owner;
    }
}
