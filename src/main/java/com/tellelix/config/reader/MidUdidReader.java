/*
 * Provides a stable random UUID. It prefers the value in a hidden file on external storage, then
 * the copy in shared preferences, and creates a new one only when neither holds a 36-character id.
 */
package com.tellelix.config.reader;

import android.os.Environment;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.common.MidUtils;
import com.tellelix.config.IMidReadable;

import java.util.UUID;

/**
 * UDID 读取
 */
public class MidUdidReader implements IMidReadable<String> {

    /**
     * udid
     */
    private final String udid;

    public MidUdidReader() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mquid2";

        String id = MidUtils.readFile(filePath);

        // A valid id is exactly 36 characters, the length of UUID.toString(); anything else counts
        // as missing.
        if (TextUtils.isEmpty(id) || id.length() != 36) {
            id = MidCache.getSharedString(MidCache.MID_CONFIG_UUID);
            if (TextUtils.isEmpty(id) || id.length() != 36) {
                id = UUID.randomUUID().toString();
                // A new id is written to both stores so later readers find it; when only the
                // preferences copy is valid, it is used as is and the file is not rewritten.
                MidCache.putSharedString(MidCache.MID_CONFIG_UUID, id);
                MidUtils.writeFile(filePath, id);
            }
        }
        this.udid = id;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        // Fixed for the reader's life and resolved in the constructor.
        return udid;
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
