package com.privirix.qcsdk.abroad.jpush;

import android.content.Context;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

/**
 * Receives the push events that QCSDKJPushMessageService logs and forwards through
 * PushMsgDispatcher, each with the SDK's Context. Only one implementation is held at a time. Tag
 * and alias results carry the JPushSDKConst sequence of the request, so onAliasMessage with 1007
 * answers setAlias.
 */
public interface IPushMessageCallback {

    /**
     * 注册id回调
     *
     * @param context context
     * @param id      registration id
     */
    void onRegister(Context context, String id);

    /**
     * 通知权限变化
     *
     * @param context context
     * @param enable  通知权限是否开启
     */
    void onNotificationStatus(Context context, boolean enable);

    /**
     * 连接变化
     *
     * @param context context
     * @param enable  连接是否可用
     */
    void onConnectStatus(Context context, boolean enable);

    /**
     * 通知到达
     *
     * @param context context
     * @param message 通知消息
     */
    void onNotificationArrived(Context context, NotificationMessage message);

    /**
     * 通知被点击
     *
     * @param context context
     * @param message 通知消息
     */
    void onNotificationClicked(Context context, NotificationMessage message);

    /**
     * 通知被删除
     *
     * @param context context
     * @param message 通知消息
     */
    void onNotificationDeleted(Context context, NotificationMessage message);

    /**
     * 自定义消息
     *
     * @param context context
     * @param message 自定义消息
     */
    void onCustomMessage(Context context, CustomMessage message);

    /**
     * Tag相关操作结果
     *
     * @param context context
     * @param message Tag Message
     */
    void onTagMessage(Context context, TagMessage message);

    /**
     * 别名相关操作结果
     *
     * @param context context
     * @param message 别名Message
     */
    void onAliasMessage(Context context, AliasMessage message);

    /**
     * TOKEN注册事件回调
     *
     * @param context context
     * @param message token 事件消息
     */
    void onPlatformToken(Context context, PlatformTokenMessage message);
}
