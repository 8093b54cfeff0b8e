/*
 * Gathers device facts from system services: the Android id, the network type and the operator
 * name. refresh writes the operator into a static field and the id into the shared instance. The
 * id is written under that instance's lock, so readers of deviceId should take the same lock.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with SDK requests.
 */
public class DeviceInfo {

    public static final DeviceInfo instance = new DeviceInfo();
    /** Google advertising id, when known. */
    public static String gaid;
    public static String operatorName;
    public String deviceId;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "NONE";
        }
        // Any transport other than Wi-Fi, Ethernet for example, is reported as MOBILE. No
        // connectivity service, or no capabilities for the active network, gives NONE.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI" : "MOBILE";
    }

    /** The push alias of this device: its Android id. */
    public static String getDeviceAlias(Context context) {
        return getAndroidId(context);
    }

    /** Reads the operator and the device id again. */
    public static void refresh(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operatorName = tm == null ? null : tm.getNetworkOperatorName();
        synchronized (instance) {
            instance.deviceId = getAndroidId(context);
        }
    }
}
