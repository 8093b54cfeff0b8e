package com.privirix.qcsdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Double as a list element of a Bundle; it is only read in this process.
 */
public class ParcelableDouble implements Parcelable {
    public final Double value;

    public ParcelableDouble(Double value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(value);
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
