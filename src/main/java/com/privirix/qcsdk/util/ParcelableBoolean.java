package com.privirix.qcsdk.util;

import android.os.Parcel;

/**
 * A Boolean as a list element of a Bundle.
 */
public class ParcelableBoolean extends ParcelableValue<Boolean> {

    public ParcelableBoolean(Boolean value) {
        super(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value ? 1 : 0);
    }
}
