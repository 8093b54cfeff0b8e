/*
 * Contract for one push channel. It covers lifecycle hooks (onAppCreate, init, onResume, onPause),
 * alias and tag calls whose answers arrive later, and controls for notifications and permissions.
 */
package com.privirix.qcsdk.abroad.misc;

import android.app.Activity;
import android.content.Context;

/**
 * One push channel, registered with PushDelegate. Alias and tag results come back through the
 * channel's own receiver.
 */
public interface IPushAdapter {

    /**
     * Name the channel is registered under with PushDelegate.
     */
    String getPushChannelName();

    void onAppCreate(Context context);

    void init(Context context);

    void logEvent(String message);

    String getRegistrationID();

    String getUserId();

    void setAlias(String alias);

    void deleteAlias();

    void getAlias();

    void setTags(String tags);

    void addTags(String tags);

    void deleteTags(String tags);

    void cleanTags();

    void queryTag(String tag);

    void getAllTags();

    void setMobileNumber(String mobileNumber);

    void clearLocalNotifications(int notificationID);

    void clearAllNotifications();

    void requestRequiredPermission(Activity activity);

    void requestPermission(Activity activity);

    void setChannel(String channel);

    void setLatestNotificationNumber(int maxNum);

    void setReportLog(boolean report);

    void onResume(Context context);

    void onPause(Context context);
}
