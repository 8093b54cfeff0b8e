/*
 * Process-wide key-value cache with two independent stores: an in-memory map for arbitrary
 * objects, used by setCache and getCache, and a SharedPreferences file opened by init for strings
 * and primitives. The shared accessors read the static preferences field, which stays null until
 * init runs, so calling them first throws NullPointerException. The in-memory methods work without
 * init. The public constants are the key names for both stores.
 */
package com.tellelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MidCache {

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private MidCache() {
    }

    private static final String FILE_NAME = "midsdk_cache";
    private static SharedPreferences mShared;
    /**
     * 合规检查
     */
    public static final String IS_AGREEMENT_KEY = "mid.agreement.flag";
    public static final String IS_PROTOCOL_KEY = "mid.protocol.flag";

    /**
     * 是否启动自定义协议
     */
    public static final String IS_SHOW_CUSTOM_PROTOCOL = "mid.custom.protocol";

    /**
     * 实名认证信息缓存
     */
    public static final String MID_REAL_NAME_INFO_KEY = "mid_real_name_info";
    @Deprecated
    public static final String MID_CONFIG_INFO_KEY = "mid_config_info";
    public static final String MID_EVENT_INFO = "mid_event_info";
    public static final String MID_LOGIN_INFO = "mid_login_info";
    public static final String MID_ACCESS_TOKEN = "mid_access_token";
    public static final String MID_CONFIG_UUID = "mid.config.uuid";
    public static final String MID_OAID_IDFA = "mid.oaid.odfa";

    /**
     * Lives only as long as the process; nothing here copies it into the preferences file.
     */
    private static final Map<String, Object> cacheMap = new HashMap<>();

    public static void init(Context context) {
        synchronized (MidCache.class) {
            // A later init call replaces the preferences object. The lock guards only this
            // assignment; the accessors read the field without it.
            mShared = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public static <O> O getCache(String key, Class<O> oClass) {
        if (cacheMap.containsKey(key)) {
            Object object = cacheMap.get(key);
            if (object != null) {
                // isAssignableFrom accepts subclasses. An Integer stored under the key comes back
                // when Number is asked for, but asking for String gives null rather than an
                // exception.
                if (oClass.isAssignableFrom(object.getClass())) {
                    return oClass.cast(object);
                }
            }
        }
        return null;
    }

    public static Object getCache(String key) {
        if (cacheMap.containsKey(key)) {
            // A stored null and an absent key both return null.
            return cacheMap.get(key);
        }
        return null;
    }

    public static <O> void setCache(String key, O value) {
        // A null value is stored as an entry, so containsKey stays true for that key.
        cacheMap.put(key, value);
    }


    public static void putSharedString(String key, String data) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a failure.
        mShared.edit().putString(key, data).apply();
    }

    public static void putSharedBoolean(String key, boolean value) {
        mShared.edit().putBoolean(key, value).apply();
    }

    public static void putSharedInt(String key, int value) {
        mShared.edit().putInt(key, value).apply();
    }

    public static void putSharedFloat(String key, float value) {
        mShared.edit().putFloat(key, value).apply();
    }

    public static void putSharedLong(String key, long value) {
        mShared.edit().putLong(key, value).apply();
    }

    public static String getSharedString(String key) {
        return mShared.getString(key, null);
    }

    public static boolean getSharedBoolean(String key) {
        return mShared.getBoolean(key, false);
    }

    public static boolean getSharedBoolean(String key, boolean value) {
        return mShared.getBoolean(key, value);
    }

    public static int getSharedInt(String key) {
        // -1 is the default for int, float and long, so a stored -1 cannot be told apart from a
        // missing key. Strings default to null and booleans to false.
        return mShared.getInt(key, -1);
    }

    public static float getSharedFloat(String key) {
        return mShared.getFloat(key, -1);
    }

    public static long getSharedLong(String key) {
        return mShared.getLong(key, -1);
    }

    public static void removeShared(String key) {
        mShared.edit().remove(key).apply();
    }


}
