/*
 * Loads a properties file from the app's assets into a Properties table at construction and
 * answers key lookups from it; the keyless reads return null.
 */
package com.tellelix.config.reader;

import android.content.Context;

import com.tellelix.common.MidUtils;
import com.tellelix.config.IMidReadable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * assets properties 读取
 */
public class MidAssetsPropertiesReader implements IMidReadable<String> {

    /**
     * Properties
     */
    private final Properties configPro;

    public MidAssetsPropertiesReader(Context context, String name) {
        configPro = new Properties();
        try {
            // The asset is opened twice: MidUtils.getTxtHead consumes the first stream to pick the
            // charset name, so a fresh stream is needed to load the properties in that charset.
            InputStream head = context.getAssets().open(name);
            String encode = MidUtils.getTxtHead(head);
            head.close();
            InputStream in = context.getAssets().open(name);
            configPro.load(new InputStreamReader(in, encode));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        // Without a key there is no value to return.
        return null;
    }

    @Override
    public String read(String key) {
        if (configPro != null) {
            // Null for any key not present in the file.
            return configPro.getProperty(key);
        }
        return null;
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
        result.onResult(read(key));
    }

}
