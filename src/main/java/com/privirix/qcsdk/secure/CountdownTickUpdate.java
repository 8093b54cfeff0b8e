/*
 * A Runnable for one countdown tick: it rebinds the countdown's own button and passes the label
 * saved when the countdown started.
 */
package com.privirix.qcsdk.secure;

/**
 * Shows the seconds left on the resend button, or its label once they are over.
 */
public class CountdownTickUpdate implements Runnable {
    public final CountdownTick tick;

    public CountdownTickUpdate(CountdownTick tick) {
        this.tick = tick;
    }

    @Override
    public void run() {
        ResendCountdown countdown = tick.start.countdown;
        countdown.bindButton(countdown.button, tick.start.label);
    }
}
