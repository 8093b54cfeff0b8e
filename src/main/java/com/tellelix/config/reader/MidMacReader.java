/*
 * Resolves a MAC address once at construction, trying eth0 and then wlan0, and returns it from
 * every read variant.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidUtils;
import com.tellelix.config.IMidReadable;

/**
 * mac 读取
 */
public class MidMacReader implements IMidReadable<String> {

    /**
     * mac
     */
    private final String mac;

    public MidMacReader(Context context) {
        this.mac = readMac(context);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        return mac;
    }

    @Override
    public String read(String key) {
        return mac;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<String> result) {
        result.onResult(mac);
    }

    @Override
    public void read(String key, AsyncReadableResult<String> result) {
        result.onResult(mac);
    }

    /**
     * 读取 mac
     */
    private String readMac(Context context) {
        String mac = MidUtils.getMacAddress(context, "eth0");
        if (TextUtils.isEmpty(mac)) {
            mac = MidUtils.getMacAddress(context, "wlan0");
        }
        if (TextUtils.isEmpty(mac)) {
            // Fixed fallback when neither interface yields an address, so the value is never
            // empty.
            mac = "AABBCCDDEEFF";
        }
        // Normalised to upper case with surrounding whitespace removed, e.g. " a1b2 " becomes
        // "A1B2".
        return mac.toUpperCase().trim();
    }

}
