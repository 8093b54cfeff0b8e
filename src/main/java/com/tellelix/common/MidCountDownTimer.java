/*
 * A repeating main-thread timer. start posts tick after one interval; tick calls onTick and
 * reposts itself while running is true. cancel clears the flag, removes the pending post and calls
 * onCancel.
 */
package com.tellelix.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 无结束时间的循环计时器: start 后每隔 interval 在主线程回调 onTick, 直到 cancel
 */
public class MidCountDownTimer {

    public interface TimerTickListener {
        void onTick(long millisUntilFinished);

        void onCancel();

        void onFinish();
    }

    private final long interval;
    private final TimerTickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already taken off the queue when cancel ran stops here instead of firing.
            if (!running)
                return;
            // Passes the fixed interval each time, since the timer has no end point.
            listener.onTick(interval);
            // Checked again because onTick may itself call cancel.
            if (running)
                handler.postDelayed(this, interval);
        }
    };

    public MidCountDownTimer(long interval, TimerTickListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    public synchronized void start() {
        if (running)
            return;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public synchronized void cancel() {
        if (!running)
            return;
        running = false;
        handler.removeCallbacks(tick);
        listener.onCancel();
    }
}
