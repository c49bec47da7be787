/*
 * Opens the paper-tool popup above the tapped button. The button's selected state works as the
 * open flag. Each click flips it, and only a click that selects it fetches popup 6, positions it
 * and shows it. The dismiss listener set here clears the flag again, so the next click reopens the
 * popup.
 */
package com.pelrofen.notes.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.adapter.SelectableAdapter;
import com.pelrofen.view.util.SlidingPopupWindow;

class PaperToolClickListener implements View.OnClickListener {
    final EditNoteFragment fragment;

    PaperToolClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Check Action", "EditNoteFragment Check PaperTool", 0L);
        ActionCodeRecorder.record(3329);
        // A click on an already selected button only deselects it and shows nothing.
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            SlidingPopupWindow popup = (SlidingPopupWindow) fragment.popupManager.getPopup(6);
            // A new dismiss listener is set on each open, so it always clears the button that
            // opened the popup.
            popup.setOnDismissListener(new PaperToolDismissListener(this, v));
            View layout = popup.getContentView();
            // The upward offset is the tool height, plus the background's top and bottom padding,
            // plus the button height. For example, 100 + 8 + 8 + 48 = 164.
            int yOffset = fragment.activity.getResources().getDimensionPixelSize(R.dimen.paper_tool_height);
            if (layout.getBackground() != null) {
                Rect padding = new Rect();
                layout.getBackground().getPadding(padding);
                yOffset = (yOffset + padding.top) + padding.bottom;
            }
            yOffset += v.getHeight();
            popup.setReversed(true);
            popup.setFocusable(true);
            ((SelectableAdapter) ((AdapterView) layout.findViewById(R.id.pick_shading_field)).getAdapter()).setSelectedId((long) ShadingManager.indexOfShading(fragment.currentPage.getShading().getBackgroundId()));
            // The offset is passed negated, so the popup is placed 164 px above the anchor in the
            // example instead of below it.
            popup.showAnimated(2, v, 0, -yOffset, 0L);
        }
    }
}
