/*
 * Holds the latest GPS state, shared app-wide through AppConfig, and is fed by the platform once a
 * screen registers it for fixes and GNSS reports. Each fix updates the position and heading, goes
 * to AppConfig.onLocation for speed and track, and then goes out as a heading to each registered
 * compass that still has a listener. The compass set holds its members weakly, so compasses that
 * are collected drop out without being removed.
 */
package core.gps;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import core.data.AppConfig;
import core.sensor.SensorHelper;

/**
 * The GPS state: fed by the platform LocationManager (fixes) and GnssStatus (satellites).
 */
public class GpsStatus extends GnssStatus.Callback implements LocationListener {
    public final AppConfig config;
    /**
     * Set true by every fix and cleared only when the provider is disabled, so a fading signal
     * alone leaves it true and isSignalNormal reports the last known state.
     */
    public boolean fixed = false;
    public boolean gpsEnabled = true;
    /**
     * Degrees from the last fix that carried a bearing; a fix without one keeps the previous
     * value.
     */
    public float heading;
    public double latitude, longitude;
    /**
     * Null until the first GNSS report, then replaced whole by each report.
     */
    public SatelliteInfo satelliteInfo;
    /** The compasses that have no heading sensor: each fix hands them the GPS heading. */
    public final Set<SensorHelper> gpsCompasses = Collections.newSetFromMap(new WeakHashMap<>());

    public GpsStatus(AppConfig config) {
        this.config = config;
    }

    @Override
    public void onLocationChanged(Location location) {
        fixed = true;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (location.hasBearing())
            heading = location.getBearing();
        config.onLocation(location);
        for (SensorHelper compass : gpsCompasses)
            if (compass.headingListener != null)
                compass.headingListener.onHeadingChanged(heading);
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        satelliteInfo = new SatelliteInfo(status);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        gpsEnabled = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        gpsEnabled = false;
        fixed = false;
    }

    public boolean hasSatellites() {
        return satelliteInfo != null && satelliteInfo.count > 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isSignalNormal() {
        return fixed;
    }
}
