/*
 * Stores and reads strings in named SharedPreferences files. On disk, each key is hashed with
 * AppSigner.hashKey and each value is encrypted with AppSigner.encrypt; values are decrypted again
 * on read. Each write and each successful disk read is mirrored into DebugPreferences under the
 * plain key, which serves as an in-memory copy. When SdkConfig.memoryOnly is set, reads come only
 * from that copy and writes stop after updating it. Encryption and decryption errors are printed
 * and swallowed, so callers see a skipped write or a null result rather than an exception.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public final class EncryptedPreferences {
    /**
     * The in-memory copy is updated before the memoryOnly check, so it stays current in both
     * modes; a null value deletes the hashed key instead of storing anything.
     */
    public static void putString(String name, String key, String value) {
        DebugPreferences.putString(name, key, value);
        // In memory-only mode nothing is written to disk
        if (SdkConfig.memoryOnly) {
            return;
        }
        key = AppSigner.hashKey(key);
        SharedPreferences sp = ActivityUtil.getAppContext().getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        if (value == null) {
            e.remove(key);
        } else {
            try {
                // If encryption throws, the method returns before apply(), so the value already on
                // disk stays as it was.
                value = AppSigner.encrypt(value, "", new byte[] {});
                e.putString(key, value);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        e.apply();
    }

    public static String getString(String name, String key) {
        // In memory-only mode, return the cached value directly
        if (SdkConfig.memoryOnly) {
            String cache = DebugPreferences.getString(name, key);
            // The log shows "***" when a value exists and null otherwise, so the stored value
            // itself is kept out of the log.
            Log.e("EncryptedPreferences", "key: " + key + " , value: " + (cache != null ? "***" : null));
            return cache;
        }
        // The plain key is kept because DebugPreferences is keyed by it, while the disk entry is
        // found by the hashed form.
        String cleartext_key = key;
        key = AppSigner.hashKey(key);
        SharedPreferences sp = ActivityUtil.getAppContext().getSharedPreferences(name,
                Context.MODE_PRIVATE);
        try {
            String value = sp.getString(key, null);
            if (value != null) {
                value = AppSigner.decrypt(value, "", new byte[] {});
            }
            // Caches the decrypted value, or null when nothing was stored, so later memoryOnly
            // reads return the same result.
            DebugPreferences.putString(name, cleartext_key, value);
            Log.e("EncryptedPreferences", "key: " + cleartext_key + " , value: "
                    + (DebugPreferences.getString(name, cleartext_key) != null ? "***" : null));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // A decryption failure returns null and leaves the in-memory copy unchanged.
            return null;
        }
    }

    /**
     * Replaces the whole named file with the given pairs. Key and value arrays are read index by
     * index, so value needs at least as many entries as key. A null key array leaves the file
     * empty.
     */
    public static void putStrings(String name, String[] key, String[] value) {
        try {
            DebugPreferences.putStrings(name, key, value);
            // In memory-only mode nothing is written to disk
            if (SdkConfig.memoryOnly) {
                return;
            }
            if (key != null) {
                // hashed and encrypted in copies, so the caller's arrays keep their keys and values
                key = key.clone();
                value = value.clone();
                for (int i = 0; i < key.length; i++) {
                    // Only entries with a non-null value are hashed and encrypted; entries with a
                    // null value keep their plain key.
                    if (value[i] != null) {
                        key[i] = AppSigner.hashKey(key[i]);
                        byte[] pass = {};
                        value[i] = AppSigner.encrypt(value[i], "", pass);
                    }
                }
            }

            SharedPreferences sp = ActivityUtil.getAppContext().getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            // clear() is applied before the puts when the editor commits, so any key not in the
            // arrays is dropped from the file.
            e.clear();
            if (key != null) {
                for (int i = 0; i < key.length; i++) {
                    if (value[i] == null) {
                        e.remove(key[i]);
                    } else {
                        e.putString(key[i], value[i]);
                    }
                }
            }
            e.apply();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns an array parallel to key, with null where nothing is stored.
     */
    public static String[] getStrings(String name, String[] key) {
        // In memory-only mode, return the cached values directly
        if (SdkConfig.memoryOnly) {
            String[] values = DebugPreferences.getStrings(name, key);
            for (int i = 0; i < key.length; i++) {
                Log.e("EncryptedPreferences", "key: " + key[i] + " , value: "
                        + (values != null && values[i] != null ? "***" : null));
            }
            return values;
        }
        String[] hashed = new String[key.length];
        for (int i = 0; i < key.length; i++) {
            hashed[i] = AppSigner.hashKey(key[i]);
        }
        SharedPreferences sp = ActivityUtil.getAppContext().getSharedPreferences(name,
                Context.MODE_PRIVATE);
        List<String> result = new ArrayList<String>(key.length);
        for (String s : hashed) {
            result.add(sp.getString(s, null));
        }
        // Example: for keys {"a","b"} where only "a" was saved, this gives {ciphertext of a,
        // null}, and the loop below decrypts just the first slot.
        String[] value = result.toArray(new String[0]);
        try {
            for (int i = 0; i < value.length; i++) {
                if (value[i] != null) {
                    byte[] pass = {};
                    value[i] = AppSigner.decrypt(value[i], "", pass);
                }
            }
            // The full decrypted array is cached under the plain keys before the masked log lines
            // are written.
            DebugPreferences.putStrings(name, key, value);
            String[] values = DebugPreferences.getStrings(name, key);
            for (int i = 0; i < key.length; i++) {
                Log.e("EncryptedPreferences", "key: " + key[i] + " , value: "
                        + (values != null && values[i] != null ? "***" : null));
            }
            return value;
        } catch (Exception e) {
            // One failed decryption makes the whole result null, not just that slot.
            e.printStackTrace();
            return null;
        }
    }
}
