package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.action.ElementsAction;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawElement;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName: com.pelrofen.note.engine.LayerListClickListener.java
 * @Description: Adds an ElementsAction built from the current page's elements
 *               in reverse order.
 */
class LayerListClickListener implements View.OnClickListener {
	final NoteActivity activity;

	LayerListClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Page page = activity.document.getCurrentPage();
		// The elements are taken out of the page; the action puts them back, in reverse order, when
		// it is undone.
		List<DrawElement> elements = page.getDrawList().extractElements(true, true);

		// Reverse the order of the elements.
		Collections.reverse(elements);
		activity.drawView.getHistoryManager().putAction(
				new ElementsAction(page.getDrawList(), elements));
	}
}
