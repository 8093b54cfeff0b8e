/*
 * Runnable that, when run, hides the loading indicator of the activity it was built with, but only
 * if that activity is a QCBaseActivity; other activities are left alone.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class ActivityCleanupTask implements Runnable {
    public final Activity activity;

    public ActivityCleanupTask(GameServiceState gameServiceState, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof QCBaseActivity)
            ((QCBaseActivity) activity).hideLoading();
    }
}
