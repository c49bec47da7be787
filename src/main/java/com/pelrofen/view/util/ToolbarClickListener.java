/*
 * Forwards each toolbar button click to the owner's popup provider.
 */
package com.pelrofen.view.util;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		owner.popupProvider.onToolClick(v);
	}
	final ToolbarController owner;
	ToolbarClickListener(ToolbarController owner){this.owner=owner;}
}
