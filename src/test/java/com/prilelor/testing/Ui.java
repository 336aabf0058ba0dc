package com.prilelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits on the main looper while the app's requests go to the stand-in backend on other threads. */
public final class Ui {
    private Ui() {}

    /** Runs the main looper (advancing its clock by 100 ms a step) until the condition holds, at most 10 s of real time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, sent to its window as the touch screen sends it. */
    public static void tap(View target) {
        float[] at = middle(target);
        touch(target, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(target, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** A finger's drag from the middle of the view by dy pixels, in ten moves. */
    public static void drag(View target, float dy) {
        float[] at = middle(target);
        touch(target, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int i = 1; i <= 10; i++) touch(target, MotionEvent.ACTION_MOVE, at[0], at[1] + dy * i / 10);
        touch(target, MotionEvent.ACTION_UP, at[0], at[1] + dy);
    }

    private static float[] middle(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        return new float[] {at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f};
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        pass(20);
    }

    /** Runs the main looper for the given time of its clock (delayed posts, timers). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
