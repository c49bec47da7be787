/*
 * Handles the edit control on a note tile. It reads the note id from the view's tag, logs
 * analytics, and opens cover editing in use mode 2 for that id: as a PickCoverFragment dialog on
 * tablets, or as a CoverActivity on phones.
 */
package com.pelrofen.notes.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.activity.CoverActivity;

class NoteEditClickListener implements View.OnClickListener {

    final NoteGridFragment fragment;

    NoteEditClickListener(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a Long; a null tag throws on unboxing and a tag of another type throws
        // on the cast.
        long id = (Long) v.getTag();

        AnalyticsHelper.trackEvent(fragment.getActivity(), "MainActivity", "Button Action", "MainActivity Long Press Edit", 0L);
        ActionCodeRecorder.record(1008);

        if (DeviceUtils.isTablet(fragment.getActivity())) {
            // Both paths carry the same mode 2 and note id, here through newInstance and
            // setNoteId, below as the extras "use_mode" and "edit_id".
            PickCoverFragment fragment1 = PickCoverFragment.newInstance(2);
            fragment1.setCancelable(true);
            fragment1.setNoteId(id);
            fragment1.show(fragment.getFragmentManager(), "PickCoverFragment");
        } else {
            Intent intent = new Intent(fragment.getActivity(), CoverActivity.class);
            intent.putExtra("use_mode", 2);
            intent.putExtra("edit_id", id);
            fragment.startActivity(intent);
        }
    }
}
