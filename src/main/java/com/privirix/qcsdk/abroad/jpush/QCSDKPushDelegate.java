/*
 * Public entry point for apps: a singleton whose methods all pass straight through to the
 * JPushDelegateImpl singleton, adding no state or checks. All calls therefore share that object's
 * stored Context, so they depend on onAppCreate or init having run there first. Alias, tag and
 * query requests return nothing here. Their results arrive later through QCSDKJPushMessageService
 * and reach whichever listener setPushMessageCallback installed in PushMsgDispatcher.
 */
package com.privirix.qcsdk.abroad.jpush;

import android.app.Activity;
import android.content.Context;

import com.engagelab.privates.push.api.NotificationLayout;
import com.engagelab.privates.push.api.NotificationMessage;

public class QCSDKPushDelegate {

    private final static String TAG = "QCSDKPushDelegate";

    public static QCSDKPushDelegate getInstance() {
        return ourInstance;
    }

    /**
     * Created when the class loads, so no lazy setup or locking is involved.
     */
    private static final QCSDKPushDelegate ourInstance = new QCSDKPushDelegate();

    private QCSDKPushDelegate() {
    }

    /**
     * 设置推送的消息回调
     *
     * @param callback
     */
    public void setPushMessageCallback(IPushMessageCallback callback) {
        // Set this before events are expected, because until then PushMsgDispatcher routes them to
        // a no-op listener.
        JPushDelegateImpl.getInstance().setPushMessageCallback(callback);
    }

    /**
     * 获取推送的RegistrationID
     *
     * @return RegistrationID
     */
    public String getRegistrationID() {
        // Returns the SDK's id when it has one, otherwise the id cached from the last onRegister,
        // which is empty before any registration.
        return JPushDelegateImpl.getInstance().getRegistrationID();
    }

    /**
     * 获取用户ID
     *
     * @return UserId
     */
    public String getUserId() {
        // Text form of the SDK's user id, built by string concatenation in JPushDelegateImpl.
        return JPushDelegateImpl.getInstance().getUserId();
    }


    /**
     * 请求相关权限
     *
     * @param activity
     */
    public void requestRequiredPermission(Activity activity) {
        JPushDelegateImpl.getInstance().requestRequiredPermission(activity);
    }

    /**
     * 请求通知栏权限
     *
     * @param activity
     */
    public void requestPermission(Activity activity) {
        JPushDelegateImpl.getInstance().requestPermission(activity);
    }


    /**
     * 设置别名
     *
     * @param alias
     */
    public void setAlias(String alias) {
        // Sent with sequence ALIAS_SET; a result code of 0 in onAliasMessage also sets the flag
        // that stops onConnectStatus from re-sending the alias.
        JPushDelegateImpl.getInstance().setAlias(alias);
    }

    /**
     * 删除别名
     */
    public void deleteAlias() {
        JPushDelegateImpl.getInstance().deleteAlias();
    }

    /**
     * 获取别名
     */
    public void getAlias() {
        // Returns nothing here; the alias comes back through onAliasMessage with sequence
        // ALIAS_GET.
        JPushDelegateImpl.getInstance().getAlias();
    }

    /**
     * 设置多个标签
     *
     * @param tags
     */
    public void setTags(String tags) {
        // tags is one comma-separated string, so "vip,beta" becomes the set [vip, beta] and
        // repeated names collapse into one entry.
        JPushDelegateImpl.getInstance().setTags(tags);
    }

    /**
     * 新增多个标签
     *
     * @param tags
     */
    public void addTags(String tags) {
        // Uses the same comma split as setTags and is sent with sequence TAG_ADD.
        JPushDelegateImpl.getInstance().addTags(tags);
    }

    /**
     * 删除多个标签
     *
     * @param tags
     */
    public void deleteTags(String tags) {
        // Uses the same comma split as setTags and is sent with sequence TAG_DELETE.
        JPushDelegateImpl.getInstance().deleteTags(tags);
    }

    /**
     * 清除全部的tags
     */
    public void cleanTags() {
        JPushDelegateImpl.getInstance().cleanTags();
    }

    /**
     * 获取全部的标签
     */
    public void getAllTags() {
        // The tag list arrives through onTagMessage with sequence TAG_QUERY_ALL.
        JPushDelegateImpl.getInstance().getAllTags();
    }

    /**
     * 设置手机号码接口
     *
     * @param mobileNumber 手机号文本信息
     */
    public void setMobileNumber(String mobileNumber) {
        JPushDelegateImpl.getInstance().setMobileNumber(mobileNumber);
    }

    /**
     * 设置渠道
     *
     * @param channel
     */
    public void setChannel(String channel) {
        JPushDelegateImpl.getInstance().setChannel(channel);
    }

    /**
     * 启动本地消息推送
     *
     * @param message
     */
    public void addLocalNotification(NotificationMessage message) {
        JPushDelegateImpl.getInstance().addLocalNotification(message);
    }

    /**
     * 清理本地通知
     * @param id 通知ID
     */
    public void clearLocalNotifications(int id) {
        // id names the notification to remove and is passed unchanged to the SDK.
        JPushDelegateImpl.getInstance().clearLocalNotifications(id);
    }

    /**
     * 清理全部通知
     */
    public void clearAllNotifications() {
        JPushDelegateImpl.getInstance().clearAllNotifications();
    }

    /**
     * 设置通知栏通用样式
     *
     * @param builderId 通知样式
     * @param layout    样式内容
     */
    public void setNotificationLayout(int builderId, NotificationLayout layout) {
        // builderId is forwarded as the SDK's style id.
        JPushDelegateImpl.getInstance().setNotificationLayout(builderId, layout);
    }

    /**
     * 重置通知栏通用样式
     *
     * @param builderId 通知样式
     */
    public void resetNotificationLayout(int builderId) {
        JPushDelegateImpl.getInstance().resetNotificationLayout(builderId);
    }

    /**
     * 设置桌面图标徽章
     */
    public void setNotificationBadge(int badgeNum) {
        JPushDelegateImpl.getInstance().setNotificationBadge(badgeNum);
    }

    /**
     * 重置桌面图标徽章
     */
    public void resetNotificationBadge() {
        JPushDelegateImpl.getInstance().resetNotificationBadge();
    }

    /**
     * 设置通知栏最大显示数目
     */
    public void setLatestNotificationNumber(int maxNumber) {
        JPushDelegateImpl.getInstance().setLatestNotificationNumber(maxNumber);
    }

    /**
     * 重置通知栏消息堆叠
     */
    public void resetNotificationCount() {
        JPushDelegateImpl.getInstance().resetNotificationCount();
    }

    /**
     * 跳转通知栏设置
     */
    public void goToAppNotificationSettings() {
        JPushDelegateImpl.getInstance().goToAppNotificationSettings();
    }

    /**
     * 关闭 Push 消息推送
     */
    public void turnOffPush() {
        JPushDelegateImpl.getInstance().turnOffPush();
    }

    /**
     * 开启 Push 消息推送
     */
    public void turnOnPush() {
        JPushDelegateImpl.getInstance().turnOnPush();
    }

    /**
     * Lifecycle hooks, forwarded unchanged to JPushDelegateImpl.
     */
    public void onResume(Context context) {
        JPushDelegateImpl.getInstance().onResume(context);
    }

    public void onPause(Context context) {
        JPushDelegateImpl.getInstance().onPause(context);
    }
}
