/*
 * Stand-in for in.xiandan.countdowntimer.OnCountDownTimerListener (in.xiandan:count-down-timer, not served
 * by any registry). Only the members the app uses. The callbacks come on the main thread.
 */
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {
    /** Called every interval while the timer runs, with the time left in milliseconds. */
    void onTick(long millisUntilFinished);

    /** Called once when the time is up. */
    void onFinish();

    /** Called when the timer is stopped before the time is up. */
    void onCancel();
}
