package com.privirix.qcsdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Integer as a list element of a Bundle; it is only read in this process.
 */
public class ParcelableInteger implements Parcelable {
    public final Integer value;

    public ParcelableInteger(Integer value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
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
