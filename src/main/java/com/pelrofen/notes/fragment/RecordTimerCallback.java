/*
 * Takes recorder and player progress for the toolbar's voice controls. Recording progress only
 * refreshes the time label until the reported time passes 3599998; at that point the callback
 * stops the recording itself, warns the user, and attaches the record to the page. Playback
 * progress and completion write to the same time label, and completion resets the record and play
 * icons.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.ProgressListener;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.NoteUtils2;

/** 
 * The record timer callback. 
 */
class RecordTimerCallback implements ProgressListener {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;
	
	/** The tool bar. */
	private final ViewGroup toolbar;

	/** 
	 * The constructor.
	 * @param editNoteFragment The edit note fragment.
	 * @param viewGroup The tool bar.
	 */
	RecordTimerCallback(final EditNoteFragment editNoteFragment, final ViewGroup viewGroup) {
		fragment = editNoteFragment;
		toolbar = viewGroup;
	}

	@Override
	public void onRecordProgress(final int time) {
		// The limit is strict: 3599999 stops the recording, while 3599998 only updates the label.
		if (time > 3599998) {
			Toast.makeText(fragment.activity.getApplicationContext(), R.string.a_msg_record_too_long, Toast.LENGTH_LONG).show();
			/* ACTION TAG */
			AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Button Action", "EditNoteFragment Btn Stop Record", 0);
			ActionCodeRecorder.record(3323);
			((ImageView)toolbar.findViewById(R.id.tool_record_play)).setImageResource(R.drawable.ic_play);
			((ImageView)toolbar.findViewById(R.id.tool_record_start)).setImageResource(R.drawable.ic_record_start);
			toolbar.findViewById(R.id.tool_delete_record).setVisibility(View.VISIBLE);
			// The value finishRecording returns becomes the stored duration shown for the record.
			fragment.voiceDuration = fragment.voiceRecorder.finishRecording();
			// The record is attached only while the page has no text attachment.
			if (fragment.currentPage.getTextAttachment() == null) {
				NoteUtils2.addRecord(fragment.currentPage, fragment.voicePath);
			}
			((ImageView)fragment.rootView.findViewById(R.id.imageView_voice)).setImageResource(R.drawable.toolbar_have_record);
		} else {
			final String duration = CommonUtil.formatDuration(time, false);
			final TextView textView = (TextView) toolbar.findViewById(R.id.tool_record_time);
			// The label is rewritten only when the formatted text changes, so repeated progress
			// ticks within one displayed value cost nothing.
			if (!duration.equals(textView.getText())) {						            				
				textView.setText(duration);
			}					            						
		}
	}

	@Override
	public void onPlayProgress(final int time) {
		// 100 is added before formatting, so a reported 900 is shown as 1000.
		final String duration = CommonUtil.formatDuration(time + 100, false);
		final TextView textView = (TextView) toolbar.findViewById(R.id.tool_record_time);
		if (!duration.equals(textView.getText())) {						            				
			textView.setText(duration);
		}
	}

	@Override
	public void onPlayComplete(final int time) {
		// Completion formats the time as reported, without the 100 added during playback.
		final String duration = CommonUtil.formatDuration(time, false);
		((TextView)toolbar.findViewById(R.id.tool_record_time)).setText(duration);
		((ImageView)toolbar.findViewById(R.id.tool_record_start)).setImageResource(R.drawable.ic_record_start);
		((ImageView)toolbar.findViewById(R.id.tool_record_play)).setImageResource(R.drawable.ic_play);
	}

}
