package com.privirix.qcsdk.util;

import android.os.Parcelable;

/**
 * A value as a list element of a Bundle; it is only read in this process. Each type writes its
 * value its own way.
 */
public abstract class ParcelableValue<T> implements Parcelable {
    public final T value;

    protected ParcelableValue(T value) {
        this.value = value;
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
