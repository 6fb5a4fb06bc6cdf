/*
 * Wraps a single String so it can serve as a Parcelable item inside a thoughtbot ExpandableGroup,
 * which is how the spell groups hold their spell names.
 */
package com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableString implements Parcelable {

    String string;

    public ParcelableString(String string) {
        this.string = string;
    }

    /**
     * Reads the one field back in the same order writeToParcel wrote it; adding a field means
     * changing both methods together.
     */
    public ParcelableString(Parcel in) {
        string = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(string);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the exact name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ParcelableString createFromParcel(Parcel in) {
            return new ParcelableString(in);
        }

        public ParcelableString[] newArray(int size) {
            return new ParcelableString[size];
        }
    };
}
