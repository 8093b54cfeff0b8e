/*
 * Activity lifecycle, window, intent, saved-state, permission and back-press callbacks for a
 * forwarding target; every method except attachBaseContext must be implemented.
 */
package com.tellelix.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IMidLifeCycle {
    void onCreate(Context context, Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onAttachedToWindow();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

    void finish();

    /**
     * Returning the given context unchanged keeps the base context as is; an implementer can
     * override it to return a wrapped one.
     */
    default Context attachBaseContext(Context context) {
        return context;
    }
}
