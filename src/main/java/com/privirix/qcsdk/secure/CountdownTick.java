/*
 * Drives the countdown once per second. Each run posts a CountdownTickUpdate to the UI and, while
 * seconds remain, decrements the count and reposts itself 1000 ms later.
 */
package com.privirix.qcsdk.secure;

import android.os.Handler;

import com.privirix.qcsdk.util.ActivityUtil;

public class CountdownTick implements Runnable {
    public final CountdownStart start;
    public final Handler handler;

    public CountdownTick(CountdownStart start, Handler handler) {
        this.start = start;
        this.handler = handler;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new CountdownTickUpdate(this));
        ResendCountdown countdown = start.countdown;
        // Once the count is zero the tick stops rescheduling, so the last update reflects the
        // finished state.
        if (countdown.remainingSeconds > 0) {
            countdown.remainingSeconds--;
            handler.postDelayed(this, 1000);
        }
    }
}
