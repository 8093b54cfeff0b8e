package com.privirix.qcsdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Long as a list element of a Bundle; it is only read in this process.
 */
public class ParcelableLong implements Parcelable {
    public final Long value;

    public ParcelableLong(Long value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(value);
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
