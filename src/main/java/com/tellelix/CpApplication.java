package com.tellelix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selvora.xianjian.ActivityManager;

/**
 * 游戏自己的 Application 回调: 注册 ActivityManager 监听 Activity 生命周期
 */
public class CpApplication implements MidApplication.IMidApplication {

    private Application mApplication;

    @Override
    public void onMidCreate(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(ActivityManager.getInstance());
    }

    @Override
    public void onMidTerminate() {
        mApplication.unregisterActivityLifecycleCallbacks(ActivityManager.getInstance());
    }

    @Override
    public void onMidAttachBaseContext(Context base) {
    }

    @Override
    public void onMidConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onMidLowMemory() {
    }

    @Override
    public void onMidTrimMemory(int level) {
    }
}
