/*
 * Applies a paper shading picked in the paper popup: it marks the clicked item in the shading
 * adapter and sets the activity's brush style from that position.
 */
package com.pelrofen.notes.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.ShadingManager;

class PaperItemClickListener implements AdapterView.OnItemClickListener {
	final PopupViewFactory factory;

	PaperItemClickListener(PopupViewFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonUtil.logInfo("NoteActivity", "Paper onItemClick");
		factory.activity.listAdapter.setSelectedId(id);
		// The position follows the getShadingResIds order used to build the adapter in
		// createPaperView.
		factory.activity.setBrushStyle(ShadingManager.getShadingCode(position));
	}
}
