package core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.trackdetail.TrackBean;

import core.gps.GpsStatus;
import core.track.TrackData;

/**
 * The app's settings and live state. Settings are kept in the default SharedPreferences, one key
 * per setting.
 */
public class AppConfig {
    public final Context context;
    public final SharedPreferences prefs;

    /** The current speed in km/h, and the recent ones, oldest first. */
    public float speed;
    public float[] speedHistory = new float[60];
    public boolean paused = false;
    public final TrackData trackData = new TrackData();
    public final GpsStatus gpsStatus = new GpsStatus(this);
    /** The cached track list, newest first. */
    public List<TrackBean> tracks = new ArrayList<>();

    /** Display units: what a stored value (km/h, km, m) is multiplied by, and its label. */
    public float speedFactor = 1, distanceFactor = 1, altitudeFactor = 1;
    public String speedUnit = "km/h", distanceUnit = "km", altitudeUnit = "m";

    /** The map provider: 0 Google (the default), 1 Baidu, 2 Huawei. */
    public int mapProvider;
    /** The location updates' minimum distance in metres; -1 means the default. */
    public int distanceInterval;

    public AppConfig(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        mapProvider = prefs.getInt("map_provider", 0);
        distanceInterval = prefs.getInt("distance_interval", -1);
    }

    public void setMapProvider(int provider) {
        mapProvider = provider;
        prefs.edit().putInt("map_provider", provider).apply();
    }

    public void setDistanceInterval(int meters) {
        distanceInterval = meters;
        prefs.edit().putInt("distance_interval", meters).apply();
    }

    /** Called by the GPS state for each fix. */
    public void onLocation(Location location) {
        speed = location.getSpeed() * 3.6f;
        synchronized (speedHistory) {
            System.arraycopy(speedHistory, 1, speedHistory, 0, speedHistory.length - 1);
            speedHistory[speedHistory.length - 1] = speed;
        }
        if (!paused)
            trackData.add(location);
    }

    public TrackData getTrackData() {
        return trackData;
    }

    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    public boolean isPaused() {
        return paused;
    }
}
