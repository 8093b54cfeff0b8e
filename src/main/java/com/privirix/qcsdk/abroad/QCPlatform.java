package com.privirix.qcsdk.abroad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Overseas channel SDK facade.
 */
public class QCPlatform {

    private static final QCPlatform instance = new QCPlatform();
    private Application application;
    private Activity activity;

    private QCPlatform() {
    }

    public static QCPlatform getInstance() {
        return instance;
    }

    public void onAppCreate(Application app) {
        application = app;
        ActivityUtil.init(app);
    }

    /**
     * Starts the SDK for the game activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    public Context attachBaseContext(Context base) {
        return base;
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onExit() {
        activity = null;
    }
}
