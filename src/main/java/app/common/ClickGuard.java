package app.common;

import android.os.SystemClock;

/**
 * Drops a second click on the same view within half a second.
 */
public class ClickGuard {
    public static final long INTERVAL_MS = 500;
    public static int lastId;
    public static long lastTime;

    public static synchronized boolean isFastClick(int id) {
        long now = SystemClock.uptimeMillis();
        boolean fast = id == lastId && now - lastTime < INTERVAL_MS;
        lastId = id;
        lastTime = now;
        return fast;
    }
}
