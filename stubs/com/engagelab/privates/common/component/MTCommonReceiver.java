// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): the app's receiver of the
// SDK's events; each broadcast the SDK sends calls the method of its event.
package com.engagelab.privates.common.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.engagelab.privates.push.api.AliasMessage;
import com.engagelab.privates.push.api.CustomMessage;
import com.engagelab.privates.push.api.NotificationMessage;
import com.engagelab.privates.push.api.PlatformTokenMessage;
import com.engagelab.privates.push.api.TagMessage;

public abstract class MTCommonReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.engagelab.privates.intent.EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these five events ever arrive in this stub, so onNotificationArrived,
        // onNotificationClicked, onNotificationDeleted, onCustomMessage and onPlatformToken are
        // never called. The SDK calls them as pushes arrive and are acted on.
        switch (String.valueOf(intent.getStringExtra("event"))) {
            case "register":
                onRegister(context, intent.getStringExtra("id"));
                break;
            case "notification_status":
                onNotificationStatus(context, intent.getBooleanExtra("enable", false));
                break;
            case "connect_status":
                onConnectStatus(context, intent.getBooleanExtra("enable", false));
                break;
            case "alias":
                onAliasMessage(context, new AliasMessage(intent.getIntExtra("sequence", 0), intent.getIntExtra("code", -1),
                        intent.getStringExtra("alias")));
                break;
            case "tag":
                onTagMessage(context, new TagMessage(intent.getIntExtra("sequence", 0), intent.getIntExtra("code", -1),
                        intent.getStringArrayExtra("tags")));
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onNotificationStatus(Context context, boolean enable) {
    }

    public void onConnectStatus(Context context, boolean enable) {
    }

    public void onNotificationArrived(Context context, NotificationMessage message) {
    }

    public void onNotificationClicked(Context context, NotificationMessage message) {
    }

    public void onNotificationDeleted(Context context, NotificationMessage message) {
    }

    public void onCustomMessage(Context context, CustomMessage message) {
    }

    public void onTagMessage(Context context, TagMessage message) {
    }

    public void onAliasMessage(Context context, AliasMessage message) {
    }

    public void onPlatformToken(Context context, PlatformTokenMessage message) {
    }
}
