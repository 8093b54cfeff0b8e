/*
 * Adapts the push SDK to the IPushAdapter contract as one shared instance, which register hands to
 * PushDelegate. onAppCreate configures the core SDK (server address, heartbeat and debug mode),
 * and init starts push. Both store the Context that every later SDK call receives, so calls made
 * before either of them pass a null context. Alias, tag and mobile-number requests go out with a
 * sequence code from JPushSDKConst. Their results arrive later through QCSDKJPushMessageService,
 * which also writes the registration id and the init-success flag back into this object.
 */
package com.privirix.qcsdk.abroad.jpush;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.engagelab.privates.core.api.Address;
import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.engagelab.privates.push.api.MTPushPrivatesApi;
import com.engagelab.privates.push.api.NotificationLayout;
import com.engagelab.privates.push.api.NotificationMessage;
import com.privirix.qcsdk.abroad.delegate.PushDelegate;
import com.privirix.qcsdk.abroad.misc.IPushAdapter;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushDelegateImpl implements IPushAdapter {

    private final static String TAG = "JPushDelegateImpl";

    public static JPushDelegateImpl getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final JPushDelegateImpl ourInstance = new JPushDelegateImpl();

    /**
     * Set by onAppCreate and by init, and passed to every SDK call below.
     */
    private Context mContext;
    private boolean isInit = false;
    /**
     * Set to true by QCSDKJPushMessageService when registration succeeds or the connection first
     * becomes usable, and read back through getInitStatus.
     */
    private boolean isInitSuccess = false; // 判断极光是否初始化成功
    /**
     * Registration id cached from the onRegister callback; getRegistrationID falls back to it when
     * the SDK has none.
     */
    private String registrationId = "";

    private JPushDelegateImpl(){}

    /**
     * Makes this adapter known to PushDelegate, which QCSDKJPushMessageService calls for the user
     * id, the registration id and the alias.
     */
    public void register() {
        PushDelegate.getInstance().register(this);
    }

    @Override
    public void onAppCreate(Context application) {
        // Stored here as well, so later SDK calls have a context even before init runs.
        mContext = application;
        MTCorePrivatesApi.configAddress(application.getApplicationContext(), new Address()
            .setDefaultIp("203.0.113.10").setDefaultPort(3000).setDefaultReportUrl("https://push-report.example"));
        // Heartbeat interval in milliseconds: 60000 ms is one minute.
        MTCorePrivatesApi.configHeartbeatInterval(application.getApplicationContext(), 60000);
        // Debug mode follows whether the app is debuggable.
        MTCorePrivatesApi.configDebugMode(application.getApplicationContext(), ActivityUtil.isDebuggable(ActivityUtil.getAppContext()));
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // The SDK receives the application context, while mContext keeps the context exactly as
        // the caller passed it.
        MTPushPrivatesApi.init(context.getApplicationContext());
        isInit = true;
    }

    @Override
    public String getPushChannelName() {
        return "JPush";
    }

    /**
     * Replaces the dispatcher's listener; events that arrive before this call go to
     * PushMsgDispatcher's no-op listener.
     */
    public void setPushMessageCallback(IPushMessageCallback callback) {
        PushMsgDispatcher.init(callback);
    }

    @Override
    public void logEvent(String message) {

    }

    public void setInitSuccess(boolean enable) {
        isInitSuccess = enable;
    }


    public boolean getInitStatus() {
        return isInitSuccess;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationId = registrationID;
    }

    @Override
    public String getRegistrationID() {
        // Prefers the id the SDK holds; a null or empty result falls back to the id cached by
        // setRegistrationID from onRegister.
        String registrationID = MTCorePrivatesApi.getRegistrationId(mContext);
        if (!TextUtils.isEmpty(registrationID)){
            return registrationID;
        }
        return registrationId;
    }

    @Override
    public String getUserId() {
        // String concatenation turns the SDK's user id into text, whatever type it has.
        return "" + MTCorePrivatesApi.getUserId(mContext);
    }

    @Override
    public void setAlias(String alias) {
        // The sequence code lets onAliasMessage tell which request a result answers; ALIAS_SET
        // with code 0 is what QCSDKJPushMessageService treats as success.
        MTPushPrivatesApi.setAlias(mContext, JPushSDKConst.ALIAS_SET, alias);
    }

    @Override
    public void deleteAlias() {
        MTPushPrivatesApi.clearAlias(mContext, JPushSDKConst.ALIAS_CLEAR);
    }

    @Override
    public void getAlias() {
        MTPushPrivatesApi.getAlias(mContext, JPushSDKConst.ALIAS_GET);
    }

    @Override
    public void setTags(String tags) {
        // Tags arrive as one comma-separated string and become a set before the SDK call.
        Set<String> tagSet = parseTags(tags);
        if (null == tagSet) {
            Log.d(TAG, "setTags fail");
            return;
        }
        // The result comes back later through onTagMessage with sequence TAG_SET.
        MTPushPrivatesApi.setTags(mContext, JPushSDKConst.TAG_SET, tagSet);
    }

    @Override
    public void addTags(String tags) {
        Set<String> tagSet = parseTags(tags);
        if (null == tagSet) {
            Log.d(TAG, "addTags fail");
            return;
        }
        MTPushPrivatesApi.addTags(mContext, JPushSDKConst.TAG_ADD, tagSet);
    }

    @Override
    public void deleteTags(String tags) {
        Set<String> tagSet = parseTags(tags);
        if (null == tagSet) {
            Log.d(TAG, "deleteTags fail");
            return;
        }
        MTPushPrivatesApi.deleteTags(mContext, JPushSDKConst.TAG_DELETE, tagSet);
    }

    @Override
    public void cleanTags() {
        MTPushPrivatesApi.cleanTags(mContext, JPushSDKConst.TAG_CLEAR_ALL);
    }

    @Override
    public void queryTag(String tag) {
        MTPushPrivatesApi.queryTag(mContext, JPushSDKConst.TAG_QUERY, tag);
    }

    @Override
    public void getAllTags() {
        MTPushPrivatesApi.queryAllTag(mContext, JPushSDKConst.TAG_QUERY_ALL);
    }

    @Override
    public void setMobileNumber(String mobileNumber) {
        MTPushPrivatesApi.setMobileNumber(mContext, JPushSDKConst.MOBILE_NUMBER_SET, mobileNumber);
    }

    @Override
    public void clearLocalNotifications(int notificationID) {
        MTPushPrivatesApi.clearNotification(mContext, notificationID);
    }

    @Override
    public void clearAllNotifications() {
        MTPushPrivatesApi.clearAllNotifications(mContext);
    }

    @Override
    public void requestRequiredPermission(Activity activity) {

    }

    @Override
    public void requestPermission(Activity activity) {

    }

    public void setNotificationLayout(int styleId, NotificationLayout layout) {
        MTPushPrivatesApi.setNotificationLayout(mContext, styleId, layout);
    }

    public void resetNotificationLayout(int styleId) {
        MTPushPrivatesApi.resetNotificationLayout(mContext, styleId);
    }

    public void setNotificationBadge(int badge) {
        MTPushPrivatesApi.setNotificationBadge(mContext, badge);
    }

    public void resetNotificationBadge() {
        MTPushPrivatesApi.resetNotificationBadge(mContext);
    }

    public void addLocalNotification(NotificationMessage notification) {
        MTPushPrivatesApi.showNotification(mContext, notification);
    }

    @Override
    public void setChannel(String channel) {

    }

    @Override
    public void setLatestNotificationNumber(int maxNum) {
        MTPushPrivatesApi.setLatestNotificationNumber(mContext, maxNum);
    }

    public void resetNotificationCount() {
        MTPushPrivatesApi.resetNotificationCount(mContext);
    }

    @Override
    public void setReportLog(boolean report) {

    }

    public void goToAppNotificationSettings() {
        MTPushPrivatesApi.goToAppNotificationSettings(mContext);
    }

    public void turnOnPush() {
        MTPushPrivatesApi.turnOnPush(mContext);
    }

    public void turnOffPush() {
        MTPushPrivatesApi.turnOffPush(mContext);
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    /**
     * Splits on commas and keeps first-seen order while dropping duplicates, so "a,b,a" gives [a,
     * b]; there is no trimming, so "a, b" gives "a" and " b".
     */
    private Set<String> parseTags(String tags) {
        String[] tagSplits = tags.split(",");
        Set<String> set = new LinkedHashSet<>();
        for (String tag : tagSplits) {
            set.add(tag);
        }

        return set;

    }

    /**
     * Reports whether the device currently has a connected active network; having no active
     * network counts as disconnected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("ConstantConditions")
        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        if (null != nwInfo) {
            return nwInfo.isConnected();
        }

        return false;
    }
}
