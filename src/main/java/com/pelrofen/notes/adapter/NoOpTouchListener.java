/*
 * Touch listener for the selected page that returns false for every event. It consumes nothing, so
 * the view handles touches as usual.
 */
package com.pelrofen.notes.adapter;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
        final FilteredPageAdapter owner;

        NoOpTouchListener(FilteredPageAdapter filteredPageAdapter) {
            owner = filteredPageAdapter;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }
