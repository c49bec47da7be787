/*
 * Cursor-backed adapter for the page list in PageManageActivity; it only supplies the row view,
 * inflating page_item_for_activity, and leaves the rest to CursorPageAdapter.
 */
package com.pelrofen.notes.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.adapter.CursorPageAdapter;

class PageItemAdapter extends CursorPageAdapter {
	final PageManageActivity activity;

	public PageItemAdapter(PageManageActivity activity, Context context, Cursor c, String basePath) {
		super(context, c, basePath);
		this.activity = activity;
	}

	@Override
	public View createView(Context context, Cursor cursor, ViewGroup parent) {
		// With a null root the row is inflated unattached, without layout params from a parent.
		return View.inflate(context, R.layout.page_item_for_activity, null);
	}

}
