package com.privirix.qcsdk.util;

import android.os.Parcel;

/**
 * A Double as a list element of a Bundle.
 */
public class ParcelableDouble extends ParcelableValue<Double> {

    public ParcelableDouble(Double value) {
        super(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(value);
    }
}
