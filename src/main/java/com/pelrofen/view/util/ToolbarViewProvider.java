/*
 * Builds the popup content view for each tool slot, and receives tool clicks and popup shown and
 * hidden events from the toolbar.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.widget.PopupWindow;

public interface ToolbarViewProvider {
    public View createImageView(View view);
    public View createEraserView(View view);
    public View createPenView(View view);
    public View createRecordView(View view);
    public View createPaperView(View view);
    public void onToolClick(View view);
    public void onPopupShown(PopupWindow popup, int toolId);
    public void onPopupHidden(PopupWindow popup, int toolId);
}
