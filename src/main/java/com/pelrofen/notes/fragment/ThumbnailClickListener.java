package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

/** 
 * The page list on item click listener. 
 */
class ThumbnailClickListener implements AdapterView.OnItemClickListener {
	
	/** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/** 
	 * The constructor. 
	 * @param editNoteFragment The edit note fragment.
	 */
	ThumbnailClickListener(final EditNoteFragment editNoteFragment) {
		fragment = editNoteFragment;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Check Action", "EditNoteFragment Check Item Thumbnail", 0);
		ActionCodeRecorder.record(3349);
		if (fragment.pageAdapter.isFiltered()) {
			// In selection mode the item id is the page's hash code
			for (int i = 0; i < fragment.noteEngine.getPageCount(); ++i) {
				if (fragment.noteEngine.getPage(i).hashCode() == id) {
					fragment.switchPage(i);
					break;
				}
			}
		} else {
			// Outside selection mode the list position is the page index.
			fragment.switchPage(position);
		}
	}

}
