/*
 * Repeating timer built on a main-looper Handler and one Runnable that reposts itself, so the
 * callbacks run on the main thread. start resets the count and schedules the first tick one
 * interval later. Each tick reposts itself until the repeat count is reached or stop is called.
 */
package com.lanreno.common.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main thread: every interval (the delay) it calls onTick; with a repeat count set,
 * it calls onTimeout after that many intervals and stops. Without one it ticks until stopped.
 */
public class AutoHideTimer {

    public interface TimerCallback {
        default void onTick() {
        }

        default void onTimeout() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimerCallback mCallback;
    private long mInterval = 1000L;
    private int mRepeat = 0;
    private int mCount = 0;
    private boolean mRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // With repeat 3 and an interval of 1000 ms, ticks come at 1, 2 and 3 seconds, and
            // onTimeout follows the third onTick at once. A repeat of 0 or less never times out.
            mCount++;
            if (mCallback != null) {
                mCallback.onTick();
            }
            if (mRepeat > 0 && mCount >= mRepeat) {
                mRunning = false;
                if (mCallback != null) {
                    mCallback.onTimeout();
                }
            } else if (mRunning) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoHideTimer() {
    }

    public AutoHideTimer(TimerCallback callback) {
        mCallback = callback;
    }

    public void setCallback(TimerCallback callback) {
        mCallback = callback;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setDelay(int delay) {
        setInterval(delay);
    }

    public void setRepeat(int repeat) {
        mRepeat = repeat;
    }

    public void start() {
        // Stopping first removes any pending tick, so a restart never leaves two chains running.
        stop();
        mCount = 0;
        mRunning = true;
        mHandler.postDelayed(mTick, mInterval);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
