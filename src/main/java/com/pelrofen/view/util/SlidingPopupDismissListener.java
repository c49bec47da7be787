/*
 * A dismiss listener that does nothing when the popup closes.
 */
package com.pelrofen.view.util;

import android.widget.PopupWindow;

class SlidingPopupDismissListener implements PopupWindow.OnDismissListener {

    @Override
    public void onDismiss() {
    }
    
}
