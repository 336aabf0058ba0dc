/*
 * Stand-in for in.xiandan.countdowntimer.CountDownTimerSupport (in.xiandan:count-down-timer, not served by
 * any registry). Only the members the app uses, written for this project: a countdown that can be paused
 * and resumed, driven by a main-thread Handler, so every callback runs on the main thread.
 */
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private enum State { IDLE, RUNNING, PAUSED, FINISHED }

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnCountDownTimerListener listener;
    private State state = State.IDLE;
    /** While running: the elapsedRealtime at which the time is up. */
    private long stopTimeInFuture;
    /** While paused: the time that was left. */
    private long millisLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.RUNNING) {
                return;
            }
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                state = State.FINISHED;
                millisLeft = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onTick(left);
            }
            if (state != State.RUNNING) {
                return; // the listener paused or stopped the timer
            }
            // The next tick comes one interval later, less the time onTick took; never past the end.
            long delay = Math.min(left, countDownInterval) - (SystemClock.elapsedRealtime() - tickStart);
            handler.postDelayed(this, Math.max(0, delay));
        }
    };

    /**
     * @param millisInFuture    the whole time, in milliseconds
     * @param countDownInterval the time between two onTick calls, in milliseconds
     */
    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisLeft = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts the countdown from the whole time (again, if it already ran). */
    public void start() {
        handler.removeCallbacks(tick);
        run(millisInFuture);
    }

    /** Holds the countdown; {@link #resume()} goes on with the time that was left. */
    public void pause() {
        if (state != State.RUNNING) {
            return;
        }
        handler.removeCallbacks(tick);
        millisLeft = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
        state = State.PAUSED;
    }

    /** Goes on after {@link #pause()}; does nothing otherwise. */
    public void resume() {
        if (state != State.PAUSED) {
            return;
        }
        run(millisLeft);
    }

    /** Ends the countdown without finishing it; a running or paused timer reports onCancel. */
    public void stop() {
        handler.removeCallbacks(tick);
        State was = state;
        state = State.IDLE;
        millisLeft = millisInFuture;
        if ((was == State.RUNNING || was == State.PAUSED) && listener != null) {
            listener.onCancel();
        }
    }

    private void run(long millis) {
        state = State.RUNNING;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }
}
