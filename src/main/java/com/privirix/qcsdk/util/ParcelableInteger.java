package com.privirix.qcsdk.util;

import android.os.Parcel;

/**
 * An Integer as a list element of a Bundle.
 */
public class ParcelableInteger extends ParcelableValue<Integer> {

    public ParcelableInteger(Integer value) {
        super(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }
}
