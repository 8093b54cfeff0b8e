/*
 * Holds one process-wide listener for push events and hands it to QCSDKJPushMessageService, which
 * forwards every SDK callback to it. init installs or replaces the listener. The getter lazily
 * substitutes a listener whose methods do nothing, so the receiver needs no null check, and events
 * that arrive before init are dropped.
 */
package com.privirix.qcsdk.abroad.jpush;

import android.content.Context;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

public class PushMsgDispatcher {
    /**
     * Static, so it is shared by all receiver instances and stays until it is replaced.
     */
    private static IPushMessageCallback sSDKPushMessageCallback = null;


    /**
     * Passing null clears the listener; the next getter call then creates a fresh no-op listener.
     */
    public static void init(IPushMessageCallback callback) {
        sSDKPushMessageCallback = callback;
    }

    public static IPushMessageCallback getSDKJPushMessageCallback() {
        if (null == sSDKPushMessageCallback) {
            // Stays installed only until init is called, so a later init still replaces it.
            sSDKPushMessageCallback = new IPushMessageCallback() {
                @Override
                public void onRegister(Context context, String id) {

                }

                @Override
                public void onNotificationStatus(Context context, boolean enable) {

                }

                @Override
                public void onConnectStatus(Context context, boolean enable) {

                }

                @Override
                public void onNotificationArrived(Context context, NotificationMessage message) {

                }

                @Override
                public void onNotificationClicked(Context context, NotificationMessage message) {

                }

                @Override
                public void onNotificationDeleted(Context context, NotificationMessage message) {

                }

                @Override
                public void onCustomMessage(Context context, CustomMessage message) {

                }

                @Override
                public void onTagMessage(Context context, TagMessage message) {

                }

                @Override
                public void onAliasMessage(Context context, AliasMessage message) {

                }

                @Override
                public void onPlatformToken(Context context, PlatformTokenMessage message) {

                }
            };
        }

        return sSDKPushMessageCallback;
    }
}
