/*
 * Creator behind NoteGridAdapter$SavedState.CREATOR. The untyped Creator methods delegate to typed
 * helpers that call the Parcel constructor and allocate arrays.
 */
package com.pelrofen.notes.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }

    public NoteGridAdapter$SavedState createState(Parcel source) {
        return new NoteGridAdapter$SavedState(source);
    }

    public NoteGridAdapter$SavedState[] newStateArray(int size) {
        return new NoteGridAdapter$SavedState[size];
    }

}
