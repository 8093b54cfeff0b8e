// Stand-in for the IronSource ads SDK (an ad service, not rebuilt): the lifecycle hooks do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
