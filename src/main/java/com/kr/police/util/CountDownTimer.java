/*
 * Implements a cancellable countdown whose timing is tied to the stop time. start fixes the stop
 * time and runs tick at once. Each tick reads the time left, calls onTick, and re-posts itself on
 * the main Handler. When no time is left it calls onFinish and stops. The cancelled flag and the
 * removal of pending callbacks both stop the chain.
 */
package com.kr.police.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down from millisInFuture on the main thread: onTick with the time left at start and then
 * every countDownInterval, onFinish when no time is left. cancel stops it.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    /**
     * Checked at the top of each tick, so a tick already running or posted does nothing after
     * cancel.
     */
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            // elapsedRealtime is monotonic, so changes to the wall clock do not stretch or shorten
            // the countdown.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish(0);
                return;
            }
            onTick(left);
            // Waits the shorter of the two. With 2500 ms left and a 1000 ms interval, ticks fall
            // near 2500, 1500 and 500, then a 500 ms wait lands on the stop time.
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onFinish(long millisUntilFinished);

    public abstract void onTick(long millisUntilFinished);

    public final CountDownTimer start() {
        cancelled = false;
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        // Drops any chain still pending, so calling start twice never runs two chains at once.
        handler.removeCallbacks(tick);
        // Runs at once on the caller's thread. Only the later ticks are posted to the main thread.
        tick.run();
        return this;
    }

    public final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }
}
