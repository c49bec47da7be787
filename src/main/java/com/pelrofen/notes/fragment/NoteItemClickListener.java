/*
 * Tap handler for the note grid. In multi-select mode (adapter mode 2) a tap flips the item's
 * checked state and refreshes the select-all item. Otherwise it opens NoteActivity with the VIEW
 * action and the note's id, path and title, read from the adapter's cursor.
 */
package com.pelrofen.notes.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.activity.NoteActivity;

class NoteItemClickListener implements AdapterView.OnItemClickListener {

    final NoteGridFragment fragment;

    NoteItemClickListener(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonUtil.logInfo("NoteGridFragment", "mGridView onItemClick");
        // Mode 2 is the same multi-select mode that the long-press listener and the action-mode
        // callback check.
        if (fragment.adapter.getMode() == 2) {

            AnalyticsHelper.trackEvent(fragment.getActivity(), "MainActivity", "Check Action", "MainActivity Long Press Check", 0L);
            ActionCodeRecorder.record(1009);

            // A tap toggles the state: an unchecked note becomes checked, and a second tap
            // unchecks it.
            boolean oldSelected = fragment.adapter.isChecked(id);
            boolean newSelected = !oldSelected;
            fragment.adapter.setChecked(id, newSelected);
            // The select-all item is refreshed after each toggle so that it matches the new
            // selection.
            fragment.updateSelectAllItem();
        } else {

            AnalyticsHelper.trackEvent(fragment.getActivity(), "MainActivity", "Click Action", "MainActivity Item Click", 0L);
            ActionCodeRecorder.record(1010);

            Intent intent = new Intent(fragment.getActivity(), NoteActivity.class);
            intent.setAction("com.pelrofen.note.VIEW");
            intent.putExtra("note_id", id);

            // The shared cursor is moved to the tapped position before columns 3 and 4 are read;
            // without this, the values would come from whatever row the cursor was last on.
            fragment.adapter.getCursor().moveToPosition(position);
            String title = fragment.adapter.getCursor().getString(3);
            String path = fragment.adapter.getCursor().getString(4);

            // a positive value in column 6 marks a memo
            boolean isMemo = fragment.adapter.getCursor().getLong(6) > 0L;

            intent.putExtra("note_path", path);
            // For a memo the stored title is replaced by the a_memo_title string; for example, a
            // row whose column 6 holds 0 keeps its own title.
            intent.putExtra("note_title", isMemo ? fragment.getString(R.string.a_memo_title) : title);

            fragment.startActivity(intent);
        }
    }
}
