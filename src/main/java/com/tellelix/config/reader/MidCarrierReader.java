/*
 * Reads the SIM subscriber id from TelephonyManager once at construction and returns it from every
 * read variant, using "unknown" when it cannot be read.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tellelix.config.IMidReadable;

/**
 * 手机运营商读取
 */
public class MidCarrierReader implements IMidReadable<String> {

    /**
     * 手机运营商
     */
    private final String carrier;

    public MidCarrierReader(Context context) {
        this.carrier = readCarrier(context);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        return carrier;
    }

    @Override
    public String read(String key) {
        return carrier;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<String> result) {
        // The callback runs synchronously with the value fixed at construction.
        result.onResult(carrier);
    }

    @Override
    public void read(String key, AsyncReadableResult<String> result) {
        result.onResult(carrier);
    }

    /**
     * 运营商读取
     */
    private String readCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            // Throws SecurityException without phone-state permission; the catch keeps the empty
            // default.
            imsi = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Covers both the caught exception and a null return, so the stored value is never null or
        // empty.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "unknown";
        }
        return imsi;
    }
}
