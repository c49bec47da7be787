package com.pelrofen.notes.fragment;

import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.HorizontalScrollListener;

/** 
 * The horizontal scroll state listener. 
 */
class ScrollStateListener implements HorizontalScrollListener {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/** 
	 * The constructor.
	 * @param editNoteFragment The edit note fragment.
	 */
	ScrollStateListener(final EditNoteFragment editNoteFragment) {
		this.fragment = editNoteFragment;
	}

	@Override
	public void onItemSelected(
			final HorizontalListView parent, final int position) {
	}

	@Override
	public void onScroll(final HorizontalListView parent, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// Only the first visible item is passed on; the visible and total counts are not used.
		fragment.transitionWrapper.setOffset(firstVisibleItem);
	}

}
