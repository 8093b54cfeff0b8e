package com.privirix.qcsdk.abroad.delegate;

import org.json.JSONObject;

/**
 * The customer-service chat: knows who the player is.
 */
public class ServiceChatDelegate {
    private static final ServiceChatDelegate instance = new ServiceChatDelegate();
    private JSONObject userInfo = new JSONObject();

    public static ServiceChatDelegate getInstance() {
        return instance;
    }

    public synchronized void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }
}
