package com.privirix.qcsdk.util;

import android.os.Parcel;

/**
 * A Long as a list element of a Bundle.
 */
public class ParcelableLong extends ParcelableValue<Long> {

    public ParcelableLong(Long value) {
        super(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(value);
    }
}
