/*
 * Reads the system ANDROID_ID once when constructed and returns that same value from all four read
 * variants, ignoring any key.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.provider.Settings;

import com.tellelix.config.IMidReadable;

/**
 * androidId 读取
 */
public class MidAndroidIdReader implements IMidReadable<String> {

    /**
     * androidId
     */
    private final String androidId;

    public MidAndroidIdReader(Context context) {
        // Resolved eagerly, so the reader holds the value from construction time; it may be null
        // if the setting is absent.
        this.androidId = readAndroidId(context);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        return androidId;
    }

    @Override
    public String read(String key) {
        return androidId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<String> result) {
        // Callbacks run synchronously on the caller's thread, before this method returns.
        result.onResult(androidId);
    }

    @Override
    public void read(String key, AsyncReadableResult<String> result) {
        result.onResult(androidId);
    }

    /**
     * 读取 AndroidId
     */
    private String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
