/*
 * Keeps a process-wide map of preference files to key-value pairs, guarded by the class lock, and
 * posts small requests through SdkConfig.request. sendVerifyCode starts the shared ResendCountdown
 * only after a successful answer. The two payment reports route every answer to logAnswer, which
 * writes it through log. The remaining static helpers read device addresses, the app's private
 * files directory and two flags in the default shared preferences.
 */
package com.privirix.qcsdk.secure;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory copy of the SDK's preferences, and the small SDK requests and facts beside them.
 */
public class DebugPreferences {

    /**
     * The outer key is the file name and the inner map holds that file's keys; nothing here writes
     * to disk, so the contents last only as long as the process.
     */
    private static final Map<String, Map<String, String>> cache = new HashMap<>();

    /**
     * Creates the file's map on its first write; a repeated key overwrites its old value.
     */
    public static synchronized void putString(String name, String key, String value) {
        Map<String, String> file = cache.get(name);
        if (file == null) {
            file = new HashMap<>();
            cache.put(name, file);
        }
        file.put(key, value);
    }

    /**
     * Null when the file or the key was never put, and also when null was stored.
     */
    public static synchronized String getString(String name, String key) {
        Map<String, String> file = cache.get(name);
        return file == null ? null : file.get(key);
    }

    /** Replaces the whole file, as EncryptedPreferences.putStrings does. */
    public static synchronized void putStrings(String name, String[] keys, String[] values) {
        // Dropping the file first means keys from an earlier write that are absent now do not
        // survive. Null keys just remove the file, and values must be at least as long as keys or
        // the loop throws.
        cache.remove(name);
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                putString(name, keys[i], values[i]);
            }
        }
    }

    /**
     * Answers in the order of keys, with null for each missing one; keys must not be null.
     */
    public static synchronized String[] getStrings(String name, String[] keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getString(name, keys[i]);
        }
        return values;
    }

    /**
     * Asks the server to send a code; once sent, the resend button counts down from 60 with the
     * label it had.
     */
    public static void sendVerifyCode(VerifyScene scene, VerifyChannel channel, HashMap<String, String> params, final String label, final Callback<JSONObject> callback) {
        // Copying leaves the caller's map without the added scene and channel; params must not be
        // null. The enum names go as they are, for example Register and Email.
        Map<String, Object> body = new HashMap<String, Object>(params);
        body.put("scene", scene.name());
        body.put("channel", channel.name());
        SdkConfig.request("/v1/code/send", body, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                // A null answer also counts as failure, so a network error shows messageOf's text
                // and starts no countdown.
                if (SdkConfig.isSuccess(answer)) {
                    ResendCountdown.INSTANCE.startCountdown(label, 60);
                } else {
                    ActivityUtil.showToast(SdkConfig.messageOf(answer));
                }
                if (callback != null) {
                    callback.onResult(answer);
                }
            }
        });
    }

    /** Tells the server the status of each purchase (1 paid, 3 cancelled, 5 network, 6 failed, 7 owned, 9 not owned). */
    public static void reportPurchaseStatus(List<Purchase> purchases, int status, String extra, String msg) {
        // One request per purchase, so an empty list sends nothing.
        for (Purchase purchase : purchases) {
            Map<String, Object> body = new HashMap<>();
            body.put("order_id", purchase.getOrderId());
            // Only the first product of a purchase is reported.
            body.put("sku", purchase.getProducts().get(0));
            body.put("purchase_token", purchase.getPurchaseToken());
            body.put("status", status);
            body.put("extra", extra);
            body.put("msg", msg);
            SdkConfig.request("/v1/pay/purchase/status", body, logAnswer);
        }
    }

    /** Tells the server the status of an order that has no purchase. */
    public static void reportOrderStatus(JSONObject data, int status, String msg) {
        Map<String, Object> body = new HashMap<>();
        body.put("order_id", data.optString("order_id"));
        body.put("sku", data.optString("sku"));
        body.put("status", status);
        body.put("msg", msg);
        SdkConfig.request("/v1/pay/order/status", body, logAnswer);
    }

    private static final Callback<JSONObject> logAnswer = new Callback<JSONObject>() {
        @Override
        public void onResult(JSONObject answer) {
            // A missing answer is logged as code -1; an answer without a code logs 0, because
            // optInt defaults to zero.
            log(answer == null ? -1 : answer.optInt("code"), answer == null ? "report not sent" : answer.optString("msg"));
        }
    };

    /** The billing status log. */
    public static void log(int code, String msg) {
        Log.i("DebugPreferences", code + " " + msg);
    }

    public static String getDirectory(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getWifiIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Zero means no address, so a missing Wi-Fi service or no connection gives null.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // The int holds the address with its first byte lowest, so 0x0100A8C0 turns into
        // 192.168.0.1.
        return ip == 0 ? null : (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getMobileIp() {
        try {
            // Returns the first non-loopback IPv4 address, in the order the platform lists
            // interfaces, which may be a Wi-Fi one; none found or any failure gives null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The error endpoint's host is the log host. */
    public static String formatUrl(String pattern) {
        // The first %s in the pattern becomes log, and a pattern without %s comes back as it is.
        return String.format(pattern, "log");
    }

    public static boolean isReportPaused(Context context) {
        // Both flags come from the app's default shared preferences and read false until something
        // sets them.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qc_report_paused", false);
    }

    public static boolean isReportCacheEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("qc_report_cache", false);
    }
}
