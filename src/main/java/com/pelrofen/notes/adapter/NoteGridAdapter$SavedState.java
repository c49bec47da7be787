/*
 * Parcelable holder for NoteGridAdapter's mode and checked ids, written by saveState and read back
 * by restoreState.
 */
package com.pelrofen.notes.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 便于存储
 */
class NoteGridAdapter$SavedState implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<NoteGridAdapter$SavedState> CREATOR = new SavedStateCreator();
    int mode;
    List<Long> checkedIds;

    protected NoteGridAdapter$SavedState() {

    }

    /**
     * Reads in the order writeToParcel writes: the mode int, then the list. Changing either order
     * requires changing the other.
     */
    protected NoteGridAdapter$SavedState(Parcel source) {
        mode = source.readInt();
        checkedIds = new ArrayList<Long>();
        source.readList(checkedIds, null);
    }

    @Override
    public int describeContents() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeList(checkedIds);
    }
}
