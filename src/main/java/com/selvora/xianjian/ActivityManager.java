package com.selvora.xianjian;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity, 判断应用前后台并通知回调
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    public interface ApplicationLifecycleCallback {
        void onApplicationCreate(Activity activity);

        void onApplicationForeground(Activity activity);

        void onApplicationBackground(Activity activity);

        void onApplicationDestroy(Activity activity);
    }

    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();
    private final List<ApplicationLifecycleCallback> callbacks = new ArrayList<>();
    private int startedCount = 0;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void registerApplicationLifecycleCallback(ApplicationLifecycleCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterApplicationLifecycleCallback(ApplicationLifecycleCallback callback) {
        callbacks.remove(callback);
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    private List<ApplicationLifecycleCallback> callbacks() {
        return new ArrayList<>(callbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        if (activities.size() == 1) {
            for (ApplicationLifecycleCallback callback : callbacks()) {
                callback.onApplicationCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) {
            for (ApplicationLifecycleCallback callback : callbacks()) {
                callback.onApplicationForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            for (ApplicationLifecycleCallback callback : callbacks()) {
                callback.onApplicationBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (activities.isEmpty()) {
            for (ApplicationLifecycleCallback callback : callbacks()) {
                callback.onApplicationDestroy(activity);
            }
        }
    }
}
