// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): it registers the device,
// keeps the alias and tags the app sets, and answers each request with its sequence through the
// app's receiver (MTCommonReceiver), as the SDK does on a device. No server is reached, so no
// message is ever pushed. An alias or tag is 1 to 40 letters, digits or "_"; another is refused
// (code 1).
package com.engagelab.privates.push.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.engagelab.privates.common.component.MTCommonReceiver;
import com.engagelab.privates.core.api.MTCorePrivatesApi;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MTPushPrivatesApi {
    /**
     * The alias and tags live only in these static fields, so they are lost when the process ends.
     * The SDK keeps a device's alias and tags on its server.
     */
    private static String alias = "";
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void init(Context context) {
        String id = MTCorePrivatesApi.register(context);
        send(context, new Intent().putExtra("event", "register").putExtra("id", id));
        send(context, new Intent().putExtra("event", "notification_status").putExtra("enable",
                notifications(context).areNotificationsEnabled()));
        send(context, new Intent().putExtra("event", "connect_status").putExtra("enable", true));
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        boolean valid = isValid(newAlias);
        if (valid) {
            alias = newAlias;
        }
        answerAlias(context, sequence, valid ? 0 : 1, newAlias);
    }

    public static void clearAlias(Context context, int sequence) {
        alias = "";
        answerAlias(context, sequence, 0, "");
    }

    public static void getAlias(Context context, int sequence) {
        answerAlias(context, sequence, 0, alias);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        if (allValid(context, sequence, newTags)) {
            tags.clear();
            tags.addAll(newTags);
            answerTags(context, sequence, 0, tags);
        }
    }

    public static void addTags(Context context, int sequence, Set<String> newTags) {
        if (allValid(context, sequence, newTags)) {
            tags.addAll(newTags);
            answerTags(context, sequence, 0, tags);
        }
    }

    public static void deleteTags(Context context, int sequence, Set<String> oldTags) {
        tags.removeAll(oldTags);
        answerTags(context, sequence, 0, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        tags.clear();
        answerTags(context, sequence, 0, tags);
    }

    /** Answers with the tag when the device has it, else with none. */
    public static void queryTag(Context context, int sequence, String tag) {
        answerTags(context, sequence, 0, tags.contains(tag) ? Collections.singleton(tag) : Collections.<String>emptySet());
    }

    public static void queryAllTag(Context context, int sequence) {
        answerTags(context, sequence, 0, tags);
    }

    public static void setMobileNumber(Context context, int sequence, String number) {
        MTCorePrivatesApi.log("mobile number " + number + " (" + sequence + ")");
    }

    public static void clearNotification(Context context, int notificationId) {
        notifications(context).cancel(notificationId);
    }

    public static void clearAllNotifications(Context context) {
        notifications(context).cancelAll();
    }

    public static void setNotificationLayout(Context context, int styleId, NotificationLayout layout) {
        MTCorePrivatesApi.log("notification layout " + styleId);
    }

    public static void resetNotificationLayout(Context context, int styleId) {
        MTCorePrivatesApi.log("notification layout " + styleId + " reset");
    }

    /**
     * The number is only logged here, while the SDK sets it on the app icon's badge where the
     * launcher supports one.
     */
    public static void setNotificationBadge(Context context, int number) {
        MTCorePrivatesApi.log("badge " + number);
    }

    public static void resetNotificationBadge(Context context) {
        MTCorePrivatesApi.log("badge reset");
    }

    /** Nothing is pushed here, so there is no message to show. */
    public static void showNotification(Context context, NotificationMessage message) {
        MTCorePrivatesApi.log("local notification " + message);
    }

    public static void setLatestNotificationNumber(Context context, int number) {
        MTCorePrivatesApi.log("at most " + number + " notifications");
    }

    public static void resetNotificationCount(Context context) {
        MTCorePrivatesApi.log("notification count reset");
    }

    public static void goToAppNotificationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void turnOnPush(Context context) {
        send(context, new Intent().putExtra("event", "connect_status").putExtra("enable", true));
    }

    /**
     * Only the connect_status event is sent. In the SDK, turning push off also stops delivery
     * until turnOnPush.
     */
    public static void turnOffPush(Context context) {
        send(context, new Intent().putExtra("event", "connect_status").putExtra("enable", false));
    }

    private static boolean isValid(String name) {
        return name != null && name.matches("\\w{1,40}");
    }

    private static boolean allValid(Context context, int sequence, Set<String> newTags) {
        for (String tag : newTags) {
            if (!isValid(tag)) {
                answerTags(context, sequence, 1, newTags);
                return false;
            }
        }
        return true;
    }

    private static void answerAlias(Context context, int sequence, int code, String answer) {
        send(context, new Intent().putExtra("event", "alias").putExtra("sequence", sequence).putExtra("code", code)
                .putExtra("alias", answer));
    }

    private static void answerTags(Context context, int sequence, int code, Set<String> answer) {
        send(context, new Intent().putExtra("event", "tag").putExtra("sequence", sequence).putExtra("code", code)
                .putExtra("tags", answer.toArray(new String[0])));
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivered later on the main thread, as a broadcast from the SDK's process. */
    private static void send(Context context, final Intent intent) {
        final Context app = context.getApplicationContext();
        intent.setAction(MTCommonReceiver.ACTION).setPackage(app.getPackageName());
        MTCorePrivatesApi.log("-> " + intent.getExtras());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }
}
