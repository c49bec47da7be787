/*
 * Reacts to a toolbar popup closing. If the popup was at base mode, it records the time and
 * notifies the provider; buttons 3, 5 and 6 are deselected on every dismiss.
 */
package com.pelrofen.view.util;

import android.widget.PopupWindow;

import com.pelrofen.audio.CommonUtil;

class ToolbarDismissListener implements PopupWindow.OnDismissListener{

	ToolbarDismissListener(ToolbarController owner, SlidingPopupWindow window, int index) {
		this.owner = owner;
		this.window = window;
		this.index = index;
	}
	
	private final SlidingPopupWindow window;
	private final int index;

	final ToolbarController owner;
	
	@Override
	public void onDismiss() {
		// True when called from SlidingPopupWindow.dismiss, which notifies before resetting the
		// mode, but not from finishDismiss.
		if(window.getMode() == SlidingPopupWindow.MODE_BASE){
			owner.lastShowTime = System.currentTimeMillis();
			owner.popupProvider.onPopupHidden(window, index);
			CommonUtil.logInfo("ActionBarUtil", "ToolbarController popup dismiss");
		}
		if(index == 6 || index == 5 || index == 3)
			owner.toolButtons[index].setSelected(false);
	}

}
