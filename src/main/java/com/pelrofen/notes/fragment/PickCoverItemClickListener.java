/*
 * Records a cover choice. Tapping an item logs an analytics event and makes that item's id the
 * selected id of the cover adapter.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.note.analytics.AnalyticsHelper;

// Cover fragment
class PickCoverItemClickListener implements AdapterView.OnItemClickListener {
    final PickCoverFragment fragment;

    PickCoverItemClickListener(final PickCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AnalyticsHelper.trackEvent(
                fragment.getActivity(),
                "CoverFragment",
                "Check Action",
                "CoverFragment Check Cover",
                0L);
        // The selection is set by the adapter row id, not by the list position.
        fragment.coverAdapter.setSelectedId(id);
    }
}
