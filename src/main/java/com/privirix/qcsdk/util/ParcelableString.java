package com.privirix.qcsdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A String as a list element of a Bundle; it is only read in this process.
 */
public class ParcelableString implements Parcelable {
    public final String value;

    public ParcelableString(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
