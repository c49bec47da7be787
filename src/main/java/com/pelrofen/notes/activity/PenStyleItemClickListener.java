/*
 * Switches pen type when an entry in the pen tool list is clicked: it marks the entry selected,
 * swaps the toolbar pencil icon to match, and passes a pen type code to NoteActivity.selectPen.
 */
package com.pelrofen.notes.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;

class PenStyleItemClickListener implements AdapterView.OnItemClickListener {
	final PopupViewFactory factory;

	PenStyleItemClickListener(PopupViewFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item id is narrowed to int and matched against the drawable ids PopupViewFactory
		// gave PenToolAdapter.
		final int sellectedtool = (int) id;
		factory.activity.toolAdapter.setSelectedId(id);
		// Used when the id matches no case: the icon stays as it is and selectPen still receives
		// 4.
		int penType = 4;
		switch (sellectedtool) {

		case R.drawable.sketch_ball_point_pen:
			((ImageView) factory.activity.toolbar.findViewById(R.id.imageView_pencil)).setImageResource(R.drawable.toolbar_ballpen);
			penType = 4;
			break;
		case R.drawable.sketch_mark:

			((ImageView) factory.activity.toolbar.findViewById(R.id.imageView_pencil)).setImageResource(R.drawable.toolbar_markpen);
			penType = 1;
			break;
		case R.drawable.sketch_hightlight:
			((ImageView) factory.activity.toolbar.findViewById(R.id.imageView_pencil)).setImageResource(R.drawable.toolbar_highlight);
			penType = 3;
			break;
		case R.drawable.sketch_quill_pen:

			penType = 5;
			((ImageView) factory.activity.toolbar.findViewById(R.id.imageView_pencil)).setImageResource(R.drawable.toolbar_quillpen);

			break;
		case R.drawable.sketch_writing_brush:

			((ImageView) factory.activity.toolbar.findViewById(R.id.imageView_pencil)).setImageResource(R.drawable.toolbar_brushone);
			penType = 6;
			break;
		default:
			break;
		}
		// selectPen runs on every click, including a reselect of the current entry.
		factory.activity.selectPen(penType);
	}
}
