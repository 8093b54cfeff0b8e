/*
 * Keeps the player's info as one JSON object, replaced whole by setUserInfo. It opens the chat
 * screen with that info and the conversation passed as JSON strings in extras.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.content.Intent;

import net.aihelp.ui.HostActivity;

import org.json.JSONObject;

/**
 * The customer-service chat: knows who the player is, and opens the chat for them.
 */
public class ServiceChatDelegate {
    private static final ServiceChatDelegate instance = new ServiceChatDelegate();
    /**
     * Starts as an empty object, so show called before setUserInfo sends "{}".
     */
    private JSONObject userInfo = new JSONObject();

    public static ServiceChatDelegate getInstance() {
        return instance;
    }

    public synchronized void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    /** Opens the AIHelp chat for the player, with what the game tells of the conversation. */
    public synchronized void show(Activity activity, JSONObject conversation) {
        Intent intent = new Intent(activity, HostActivity.class);
        intent.putExtra("userInfo", userInfo.toString());
        intent.putExtra("conversation", conversation.toString());
        activity.startActivity(intent);
    }
}
