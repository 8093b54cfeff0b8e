package com.privirix.qcsdk.util;

import android.os.Parcel;

/**
 * A String as a list element of a Bundle.
 */
public class ParcelableString extends ParcelableValue<String> {

    public ParcelableString(String value) {
        super(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
