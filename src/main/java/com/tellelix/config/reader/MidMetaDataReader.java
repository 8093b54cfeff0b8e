/*
 * Looks up values in the app's manifest meta-data bundle, fetched once at construction; the
 * keyless reads return null.
 */
package com.tellelix.config.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tellelix.config.IMidReadable;

public class MidMetaDataReader implements IMidReadable<String> {

    /**
     * Null when the package lookup fails or the manifest declares no meta-data; read(key) then
     * returns null for every key.
     */
    private Bundle metaData;

    public MidMetaDataReader(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String read() {
        // Without a key there is nothing to look up.
        return null;
    }

    @Override
    public String read(String key) {
        String value = null;
        // Only keys that are present are fetched; non-string values come back through toString,
        // e.g. an integer 3 becomes "3".
        if (metaData != null && metaData.containsKey(key)) {
            Object obj = metaData.get(key);
            value = obj == null ? null : obj.toString();
        }
        return value;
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
