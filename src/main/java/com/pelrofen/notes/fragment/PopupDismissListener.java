/*
 * Runs when the page-manage popup closes and puts the popup's controls back in their normal state.
 * If the page adapter was in delete mode, it leaves that mode, shows the add and sort controls
 * again, restores the edit icon, and on phones swaps the visible transition wrapper for the one
 * inside the manage view. In every case it clears the sort button's selection and the adapter's
 * filter.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.view.TransitionWrapper;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final EditNoteFragment fragment;

    PopupDismissListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.pageAdapter.isDeleteMode()) {
            fragment.pageAdapter.disableDeleteMode();
            fragment.managePageView.findViewById(R.id.manage_add).setVisibility(View.VISIBLE);
            fragment.managePageView.findViewById(R.id.manage_mark_sort).setVisibility(View.VISIBLE);
            ((ImageView) fragment.managePageView.findViewById(R.id.manage_edit)).setImageResource(R.drawable.ic_manage_edit);

            if (!DeviceUtils.isTablet(fragment.activity)) {
                // The old wrapper is hidden before the field is pointed at the manage view's
                // wrapper, so only the new one stays visible.
                fragment.transitionWrapper.setVisibility(View.GONE);
                fragment.transitionWrapper = (TransitionWrapper) fragment.managePageView.findViewById(R.id.manage_transition_wrapper);
                fragment.transitionWrapper.setVisibility(View.VISIBLE);
            }
        }
        fragment.managePageView.findViewById(R.id.manage_mark_sort).setSelected(false);
        fragment.pageAdapter.setFiltered(false);
    }
}
