/*
 * Starts a resend countdown: it disables the bound button when seconds is positive, stores the
 * count, and posts the first CountdownTick on a Handler for the current thread.
 */
package com.privirix.qcsdk.secure;

import android.os.Handler;

public class CountdownStart implements Runnable {
    public final ResendCountdown countdown;
    public final int seconds;
    public final String label;

    public CountdownStart(ResendCountdown countdown, int seconds, String label) {
        this.countdown = countdown;
        this.seconds = seconds;
        this.label = label;
    }

    @Override
    public void run() {
        if (countdown.button != null) {
            // Zero or fewer seconds leaves the button enabled, so startCountdown(label, 0) only
            // resets the count.
            countdown.button.setEnabled(seconds <= 0);
        }
        countdown.remainingSeconds = seconds;
        Handler handler = new Handler();
        handler.post(new CountdownTick(this, handler));
    }
}
