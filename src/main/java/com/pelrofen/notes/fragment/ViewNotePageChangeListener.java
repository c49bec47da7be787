/*
 * Updates the fragment's page indicator each time the pager selects a page. Scroll state changes
 * are ignored.
 */
package com.pelrofen.notes.fragment;

import android.support.v4.view.CustomViewPager;

class ViewNotePageChangeListener extends CustomViewPager.SimpleOnPageChangeListener {
    final ViewNoteFragment fragment;

    ViewNotePageChangeListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(final int page) {
        fragment.updatePageIndicator(page);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
