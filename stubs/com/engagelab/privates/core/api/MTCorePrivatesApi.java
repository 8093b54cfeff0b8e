// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): the device's registration,
// an id of the stand-in's own kept on the device; no push server is reached, so the configured
// address is only logged in debug mode.
package com.engagelab.privates.core.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class MTCorePrivatesApi {
    private static boolean debugMode;
    private static long heartbeatInterval;

    public static void configAddress(Context context, Address address) {
        log("address " + address);
    }

    public static void configHeartbeatInterval(Context context, long interval) {
        heartbeatInterval = interval;
    }

    public static void configDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }

    public static String getRegistrationId(Context context) {
        return context == null ? "" : prefs(context).getString("registration_id", "");
    }

    public static long getUserId(Context context) {
        return context == null ? 0 : prefs(context).getLong("user_id", 0);
    }

    /** Registers the device once; the same id is given back from then on. */
    public static String register(Context context) {
        if (getRegistrationId(context).isEmpty()) {
            // The ids are made on the device: the first 19 hex characters of a random UUID, and a
            // user id from 1 to Integer.MAX_VALUE. The SDK's ids come from its server.
            prefs(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19))
                    .putLong("user_id", 1 + new Random().nextInt(Integer.MAX_VALUE)).apply();
        }
        log("registered " + getRegistrationId(context) + ", heartbeat every " + heartbeatInterval + " ms");
        return getRegistrationId(context);
    }

    public static void log(String message) {
        if (debugMode) {
            Log.d("MTPush", message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mtpush", Context.MODE_PRIVATE);
    }
}
