/*
 * Keeps link spans in the text input current: after every change to its text, Linkify rescans the
 * whole field for all the pattern types it supports.
 */
package com.pelrofen.note.engine.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;

/**
 * @Description: Listens for text changes to apply pattern matching for Links
 */
class LinkifyWatcher implements TextWatcher {

    final MotoDrawViewGroup group;

    LinkifyWatcher(MotoDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole field is rescanned rather than only the changed range given by start and
        // count, so the cost grows with the text length.
        Linkify.addLinks(group.textInput, Linkify.ALL);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
