/*
 * Receives the push SDK's callbacks, logs each one, and forwards it to the listener supplied by
 * PushMsgDispatcher. Besides forwarding, it keeps two pieces of state in step. onRegister and a
 * usable connection mark JPushDelegateImpl as initialised, and onRegister also caches the
 * registration id. onConnectStatus asks PushDelegate to set the alias on each connection until
 * onAliasMessage sees a successful ALIAS_SET result.
 */
package com.privirix.qcsdk.abroad.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;
import com.privirix.qcsdk.abroad.delegate.PushDelegate;

public class QCSDKJPushMessageService extends MTCommonReceiver {

    private static String TAG = "QCSDKJPushMessageService";
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-instance flag that stays false until an ALIAS_SET answer with code 0 arrives; while it
     * is false, every connect event with enable true re-sends the alias.
     */
    private boolean isConnectEnable = false;

    @Override
    public void onRegister(Context context, String id) {
        Log.e(TAG, "[onRegister] " + id);
        // A registration callback counts as a successful start, and the id is cached so that
        // getRegistrationID has a fallback when the SDK reports none.
        JPushDelegateImpl.getInstance().setInitSuccess(true);
        JPushDelegateImpl.getInstance().setRegistrationID(id);
        // Reads the id back through PushDelegate, so the log shows what callers will see.
        Log.i(TAG, "onRegister getRegistrationID: " + PushDelegate.getInstance().getRegistrationID());
        PushMsgDispatcher.getSDKJPushMessageCallback().onRegister(context, id);
    }

    @Override
    public void onNotificationStatus(Context context, boolean enable) {
        Log.e(TAG, "[onNotificationStatus] " + enable);

        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationStatus(context, enable);
    }

    @Override
    public void onConnectStatus(Context context, boolean enable) {
        // Taken only on a connected event before alias success: enable=false skips it, and once
        // isConnectEnable is true, later reconnects skip it too.
        if (!isConnectEnable && enable){
            JPushDelegateImpl.getInstance().setInitSuccess(true);
            Log.i(TAG, "Push getUserId: " + PushDelegate.getInstance().getUserId());
            Log.i(TAG, "Push getRegistrationID: " + PushDelegate.getInstance().getRegistrationID());
            // The alias request goes through PushDelegate; its result comes back in
            // onAliasMessage, which may set isConnectEnable.
            PushDelegate.getInstance().setAlias(context);
        }
        Log.e(TAG, "[onConnectStatus] " + enable);

        // Forwarded on every change, whether or not the branch above ran.
        PushMsgDispatcher.getSDKJPushMessageCallback().onConnectStatus(context, enable);
    }

    @Override
    public void onNotificationArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotificationArrived] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationArrived(context, message);
    }

    @Override
    public void onNotificationClicked(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotificationClicked] " + "用户点击了通知栏按钮 ," + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationClicked(context, message);
    }

    @Override
    public void onNotificationDeleted(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotificationDeleted] " + "用户删除了通知栏消息 ," + message.toString());

        PushMsgDispatcher.getSDKJPushMessageCallback().onNotificationDeleted(context, message);
    }

    @Override
    public void onCustomMessage(Context context, CustomMessage message) {
        Log.e(TAG, "[onCustomMessage] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onCustomMessage(context, message);
    }

    @Override
    public void onTagMessage(Context context, TagMessage message) {
        Log.e(TAG, "[onTagMessage] " + message.toString());

        PushMsgDispatcher.getSDKJPushMessageCallback().onTagMessage(context, message);
    }

    @Override
    public void onAliasMessage(Context context, AliasMessage message) {
        // The answer to setAlias with code 0 is taken as success; this stops the repeat in
        // onConnectStatus.
        if (message.getSequence() == JPushSDKConst.ALIAS_SET && message.getCode() == 0){
            isConnectEnable = true;
        }
        Log.e(TAG, "[onAliasMessage] " + message.toString());

        PushMsgDispatcher.getSDKJPushMessageCallback().onAliasMessage(context, message);
    }

    @Override
    public void onPlatformToken(Context context, PlatformTokenMessage message) {
        Log.e(TAG, "[onPlatformToken] " + message.toString());
        PushMsgDispatcher.getSDKJPushMessageCallback().onPlatformToken(context, message);
    }
}
