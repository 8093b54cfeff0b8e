/*
 * Fans every analytics call out to all adapters in a map keyed by channel name.
 * registerServiceImpls has to run before init, because init only reaches adapters already in the
 * map. Only init catches each adapter's exceptions. An exception from logEvent, customEvent or
 * setUserProperty stops that loop and reaches the caller.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.content.Context;

import com.privirix.qcsdk.abroad.misc.IAnalyticsAdapter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Singleton that forwards each analytics call to every registered adapter, keyed by channel name.
 */
public class FirebaseAnalyticsDelegate {

    private static final String TAG = "FirebaseAnalyticsDelegate";

    private static FirebaseAnalyticsDelegate sInstance = new FirebaseAnalyticsDelegate();

    /**
     * HashMap: the order in which adapters are called is unspecified, and the map has no locking.
     */
    private HashMap<String, IAnalyticsAdapter> mImplList = new HashMap<>();

    private FirebaseAnalyticsDelegate() {
    }

    public static FirebaseAnalyticsDelegate getInstance() {

        return sInstance;
    }

    public void register(IAnalyticsAdapter adapter) {
        // A second adapter with the same channel name replaces the first.
        mImplList.put(adapter.getEventChannelName(), adapter);
    }

    /**
     * Channel classes are looked up by name, as PushDelegate does; a missing one only logs a warning.
     */
    public void registerServiceImpls() {
        PushDelegate.registerServiceImpls(TAG, new String[]{"com.privirix.qcsdk.abroad.firebase.analytics.FirebaseAnalyticsImpl"});
    }

    public void init(Context context) {
        for (IAnalyticsAdapter adapter : mImplList.values()) {
            // A failing adapter is logged, and the rest are still initialised.
            try {
                adapter.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logEvent(Context context, JSONObject jsonObject) {
        for (IAnalyticsAdapter adapter : mImplList.values()) {
            // There is no catch here, so an adapter that throws skips every adapter after it.
            adapter.logEvent(context, jsonObject);
        }
    }

    public void customEvent(Context context, JSONObject jsonObject) {
        for (IAnalyticsAdapter adapter : mImplList.values()) {
            adapter.customEvent(context, jsonObject);
        }
    }

    public void setUserProperty(Context context, JSONObject jsonObject) {
        for (IAnalyticsAdapter adapter : mImplList.values()) {
            adapter.setUserProperty(context, jsonObject);
        }
    }
}
