/*
 * Forwards host activity lifecycle callbacks to the channel's lifecycle object from
 * getApi().getLifeCycle(), and skips the call whenever that object is null. onCreate first
 * initialises logging, the popup box and the config builder. onCreate, onPause and onResume also
 * notify the event API after the channel. attachBaseContext falls back to the incoming context,
 * and permission results reach MidRequestPermission before the channel sees them.
 */
package com.tellelix.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tellelix.common.MidPopupBox;
import com.tellelix.common.MidRequestPermission;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.log.MidLog;

public final class MidLifeCycleApi extends MidBaseApi {


    /**
     * Log and popup helpers are initialised with the context before the channel or the event API
     * receives onCreate; the builder's return value is not kept.
     */
    public static void onCreate(Context context, Bundle savedInstanceState) {
        MidLog.init(context);
        MidPopupBox.init(context);
        MidConfigBuilder.getBuilder();
        // Each forwarder fetches the lifecycle object again and does nothing when it is null, so a
        // channel without one still works.
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onCreate(context, savedInstanceState);
        getEventApi().onCreate(context, savedInstanceState);
    }

    public static void onStart() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onStart();
    }

    /**
     * A Context must always come back: with no lifecycle object the argument is returned
     * unchanged, otherwise the channel's returned context replaces it.
     */
    public static Context attachBaseContext(Context context) {
        return getApi().getLifeCycle() != null ? getApi().getLifeCycle().attachBaseContext(context) : context;
    }

    public static void onStop() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onStop();
    }

    public static void onPause() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onPause();
        // The event API is told after the channel, and it is told even when the channel has no
        // lifecycle object.
        getEventApi().onPause();
    }

    public static void onResume() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onResume();
        getEventApi().onResume();
    }

    public static void onNewIntent(Intent intent) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle outState) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRestoreInstanceState(outState);
    }

    public static void onDestroy() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onDestroy();
    }

    public static void onRestart() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRestart();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onConfigurationChanged(newConfig);
    }

    public static void onBackPressed() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onBackPressed();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onWindowFocusChanged(hasFocus);
    }

    public static void onAttachedToWindow() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onAttachedToWindow();
    }

    /**
     * MidRequestPermission handles the results first; the channel then receives the same arrays.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MidRequestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void finish() {
        if (getApi().getLifeCycle() != null)
            getApi().getLifeCycle().finish();
    }

}
