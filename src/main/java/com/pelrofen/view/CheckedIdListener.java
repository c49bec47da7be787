package com.pelrofen.view;

/**
 * Told the id now checked in a FixedRadioGroup.
 */
public interface CheckedIdListener {
    void onCheckedChanged(FixedRadioGroup group, int checkedId);
}
