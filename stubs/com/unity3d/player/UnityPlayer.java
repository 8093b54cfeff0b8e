// Stand-in for the Unity engine's player view. The engine is not rebuilt: this is a plain
// FrameLayout, and UnitySendMessage hands each message to whoever listens (the start command
// prints them, tests read them).
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    /** Receives every message sent to the game. */
    public interface MessageListener {
        void onMessage(String gameObject, String method, String message);
    }

    private static volatile MessageListener listener;
    private final IUnityPlayerLifecycleEvents events;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void setMessageListener(MessageListener messageListener) {
        listener = messageListener;
    }

    /**
     * Hands the message to the static listener, or drops it when none is set, while Unity calls
     * the named method on the named GameObject in the scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageListener l = listener;
        if (l != null) {
            l.onMessage(gameObject, method, message);
        }
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
        events.onUnityPlayerUnloaded();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return true;
    }
}
