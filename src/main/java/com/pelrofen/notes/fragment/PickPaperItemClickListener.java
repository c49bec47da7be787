/*
 * Records a paper choice in the cover picker fragment. Tapping an item logs an analytics event and
 * action code 2004, then makes that item's id the selected id of the shading adapter.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

// Paper fragment
class PickPaperItemClickListener implements AdapterView.OnItemClickListener {
    final PickCoverFragment fragment;

    PickPaperItemClickListener(final PickCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AnalyticsHelper.trackEvent(
                fragment.getActivity(),
                "CoverFragment",
                "Check Action",
                "CoverFragment Check Paper",
                0L);
        ActionCodeRecorder.record(2004);
        // The selection is set by row id, not by position.
        fragment.shadingAdapter.setSelectedId(id);
    }
}
