package com.prilelor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

    /** Runs the main looper for the given time of its clock (delayed posts, timers). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
