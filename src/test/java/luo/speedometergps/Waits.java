/*
 * Polls a condition every 10 ms and runs the main looper before each check. It returns once the
 * condition holds, or throws an AssertionError after 10 seconds of wall-clock time.
 */
package luo.speedometergps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work of the app finishes. */
public class Waits {
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first lets tasks posted by background threads run on the main thread before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
