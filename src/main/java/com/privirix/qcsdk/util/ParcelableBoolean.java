package com.privirix.qcsdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Boolean as a list element of a Bundle; it is only read in this process.
 */
public class ParcelableBoolean implements Parcelable {
    public final Boolean value;

    public ParcelableBoolean(Boolean value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value ? 1 : 0);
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
