/*
 * Long-press handler for the note grid. Outside multi-select it starts the action mode and checks
 * the pressed note. Inside multi-select it only logs the press.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class NoteItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final NoteGridFragment fragment;

    NoteItemLongClickListener(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CommonUtil.logInfo("NoteGridFragment", "Note Item Long Press");

        AnalyticsHelper.trackEvent(fragment.getActivity(), "MainActivity", "LongPress Action", "MainActivity Item Long Press", 0L);
        ActionCodeRecorder.record(1007);

        // The action mode is started before the note is checked, so the pressed note becomes the
        // first selection; in mode 2 a long press changes no selection.
        if (fragment.adapter.getMode() != 2) {
            fragment.startActionMode();
            fragment.adapter.setChecked(id, true);
            fragment.updateSelectAllItem();
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
