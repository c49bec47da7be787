/*
 * Handles a click on the discard-recording dialog: it discards the current page's record, clears
 * the fragment's voice path and recorder, and puts the toolbar back into its no-recording state.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;

/** 
 * The record reset listener to discard recording. 
 */
class RecordResetListener implements DialogInterface.OnClickListener {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/** The tool bar. */
	private final ViewGroup toolbar;

	/** 
	 * The constructor. 
	 * @param editNoteFragment The edit note fragment.
	 * @param viewGroup The tool bar.
	 */
	RecordResetListener(final EditNoteFragment editNoteFragment, final ViewGroup viewGroup) {
		fragment = editNoteFragment;
		toolbar = viewGroup;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		fragment.discardRecord(fragment.currentPage);
		fragment.voicePath = null;
		fragment.voiceRecorder = null;
		((ImageView)fragment.rootView.findViewById(R.id.imageView_voice)).setImageResource(R.drawable.toolbar_record);
		// With the record gone, the play and delete buttons are hidden so neither can act on a
		// missing file.
		toolbar.findViewById(R.id.tool_record_play).setVisibility(View.GONE);
		toolbar.findViewById(R.id.tool_delete_record).setVisibility(View.GONE);
		((ImageView)toolbar.findViewById(R.id.tool_record_start)).setImageResource(R.drawable.ic_record_start);
		
		// Zeroed first so that the time label below is formatted from a zero duration.
		fragment.voiceDuration = 0;
		((TextView)toolbar.findViewById(R.id.tool_record_time)).setText(CommonUtil.formatDuration(fragment.voiceDuration, false));
	}

}
