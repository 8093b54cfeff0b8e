/*
 * Passes login outcomes to a single listener through one shared dispatcher. Calls run on the
 * caller's thread, and the review result goes only to the log.
 */
package com.privirix.qcsdk.secure;

import android.util.Log;

import org.json.JSONObject;

/**
 * Hands the outcome of every login to the one listener the game's channel sets, and logs the
 * outcome of the review flow.
 */
public class LoginEventDispatcher {

    public interface Listener {
        void onLoginSuccess(JSONObject result);

        void onLoginFailed(int code, String msg);
    }

    private static final LoginEventDispatcher instance = new LoginEventDispatcher();
    private Listener listener;

    public static LoginEventDispatcher getInstance() {
        return instance;
    }

    public void setListener(Listener listener) {
        // A new listener replaces the old one; null silences all login events.
        this.listener = listener;
    }

    public void onLoginSuccess(JSONObject result) {
        // With no listener set, the event is dropped, not kept for later.
        if (listener != null) {
            listener.onLoginSuccess(result);
        }
    }

    public void onLoginFailed(int code, String msg) {
        if (listener != null) {
            listener.onLoginFailed(code, msg);
        }
    }

    /** Whether the in-app review flow ran; the game is not told. */
    public void onReviewFlowResult(boolean success) {
        Log.i("LoginEventDispatcher", "review flow result: " + success);
    }
}
