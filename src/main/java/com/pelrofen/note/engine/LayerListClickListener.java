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
		// The returned list is reversed in place, so the draw list is assumed to hand back its own
		// list. Adding the action through history makes the reorder undoable.
		List<DrawElement> elements = page.getDrawList().getElements(true, true);

		// Reverse the order of the elements.
		Collections.reverse(elements);
		activity.drawView.getHistory().addAction(
				new ElementsAction(page.getDrawList(), elements));
	}
}
