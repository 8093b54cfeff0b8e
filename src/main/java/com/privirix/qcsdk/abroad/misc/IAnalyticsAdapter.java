/*
 * Contract for one analytics channel: FirebaseAnalyticsDelegate keys it by getEventChannelName and
 * passes init and each event on with the JSON as given.
 */
package com.privirix.qcsdk.abroad.misc;

import android.content.Context;

import org.json.JSONObject;

/**
 * One analytics channel, registered with FirebaseAnalyticsDelegate.
 */
public interface IAnalyticsAdapter {

    void init(Context context);

    void logEvent(Context context, JSONObject jsonObject);

    void customEvent(Context context, JSONObject jsonObject);

    void setUserProperty(Context context, JSONObject jsonObject);

    String getEventChannelName();

    void onApplicationCreate(Context context);
}
