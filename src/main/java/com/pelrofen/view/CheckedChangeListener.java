package com.pelrofen.view;

import android.widget.CompoundButton;

/**
 * A button of a FixedRadioGroup checked by the user becomes the group's checked one.
 */
class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FixedRadioGroup group;

    CheckedChangeListener(FixedRadioGroup group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The flag stops checks made while the group updates from coming back here; unchecks are
        // ignored.
        if (!group.suppressCheck && isChecked) {
            group.suppressCheck = true;
            group.onCheckedChanged(button.getId());
            group.suppressCheck = false;
        }
    }
}
