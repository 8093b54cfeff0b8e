/*
 * Tries once, at construction, to get the device id from TelephonyManager and returns it, or null,
 * from every read variant, ignoring keys.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tellelix.config.IMidReadable;

/**
 * imei 读取
 */
public class MidImeiReader implements IMidReadable<String> {

    /**
     * imei
     */
    private String imei = null;

    public MidImeiReader(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission, is printed and leaves imei null;
            // MidConfigBuilder treats null or empty as having no IMEI.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        return imei;
    }

    @Override
    public String read(String key) {
        return read();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<String> result) {
        result.onResult(read());
    }

    @Override
    public void read(String key, AsyncReadableResult<String> result) {
        result.onResult(read());
    }

}
