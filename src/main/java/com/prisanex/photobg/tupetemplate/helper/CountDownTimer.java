package com.prisanex.photobg.tupetemplate.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down like android.os.CountDownTimer, on the main thread, and can also be paused and
 * resumed: pause keeps the time left, resume counts it down from there.
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mMillisLeft = 0;
    private long mStopTimeInFuture;
    private boolean mRunning = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mRunning = false;
                mMillisLeft = 0;
                onFinish();
            } else {
                onTick(millisLeft);
                mHandler.postDelayed(this, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts the whole countdown again from millisInFuture. */
    public synchronized final CountDownTimer start() {
        return countDown(mMillisInFuture);
    }

    private CountDownTimer countDown(long millis) {
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        mHandler.post(mTick);
        return this;
    }

    /** Stops the countdown for good; onFinish is not called. */
    public synchronized final void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mMillisLeft = 0;
    }

    public synchronized final void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mRunning = false;
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        }
    }

    /** Goes on from where pause left off; does nothing unless paused. */
    public synchronized final void resume() {
        if (!mRunning && mMillisLeft > 0) {
            countDown(mMillisLeft);
        }
    }
}
