/*
 * Wraps a FixedRadioGroup's hierarchy listener. For buttons added directly to the group it ensures
 * a distinct id and attaches the group's checked listener, and on removal it detaches that
 * listener. Every event, button or not, is forwarded to an optional delegate.
 */
package com.pelrofen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Gives each button added to a FixedRadioGroup an id and the group's checked-change listener,
 * then hands the event on to the delegate.
 */
class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    final FixedRadioGroup group;
    ViewGroup.OnHierarchyChangeListener delegate;

    HierarchyChangeListener(FixedRadioGroup group) {
        this.group = group;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Only direct children of this group count, and views added to nested groups pass through
        // untouched.
        if (parent == group && child instanceof CompoundButton) {
            if (child.getId() == View.NO_ID) {
                // A generated id keeps checked ids distinct for buttons declared without one.
                child.setId(View.generateViewId());
            }
            ((CompoundButton) child).setOnCheckedChangeListener(group.checkedListener);
        }
        if (delegate != null) {
            delegate.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (parent == group && child instanceof CompoundButton) {
            ((CompoundButton) child).setOnCheckedChangeListener(null);
        }
        if (delegate != null) {
            delegate.onChildViewRemoved(parent, child);
        }
    }
}
