/*
 * Accumulates the current track from the fixes AppConfig passes while not paused: the first fix
 * sets the start time, and each later one adds its straight-line distance from the previous fix.
 */
package core.track;

import android.location.Location;

/**
 * The current track, computed from the GPS fixes: speeds in m/s, distance in metres.
 */
public class TrackData {
    public long startTimeMs, durationMs;
    public float distanceMeters, maxSpeed;
    public double altitude;
    public Location last;

    public synchronized void add(Location location) {
        if (last == null)
            startTimeMs = location.getTime();
        else
            distanceMeters += last.distanceTo(location);
        durationMs = location.getTime() - startTimeMs;
        if (location.getSpeed() > maxSpeed)
            maxSpeed = location.getSpeed();
        altitude = location.getAltitude();
        last = location;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public float getAverageSpeed() {
        // Metres per second over the whole duration, e.g. 1500 m in 300000 ms gives 1500 / 300 = 5
        // m/s; with no elapsed time it returns 0 instead of dividing by zero.
        return durationMs > 0 ? distanceMeters / (durationMs / 1000f) : 0;
    }

    public double getAltitude() {
        return altitude;
    }
}
