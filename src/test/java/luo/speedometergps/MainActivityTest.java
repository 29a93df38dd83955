/*
 * These Robolectric tests start MainActivity and check its dashboard views against simulated GPS
 * fixes and GNSS status sent through the shadow LocationManager. Setup grants both location
 * permissions and enables the GPS provider, so the activity can register for updates. Each view
 * check swaps in a BitmapSurfaceHolder of fixed size and calls surfaceChanged and then
 * surfaceDestroyed by hand. It then reads the fields and text values the view exposes. The last
 * test checks that pausing the activity drops its GPS location request.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import luo.app.App;
import luo.customview.BitmapSurfaceHolder;
import luo.customview.SurfaceViewDistributionOfSatellites;
import luo.customview.SurfaceViewSignalIntensityOfSatellites;
import luo.customview.SurfaceViewSpeedChart;
import luo.customview.SurfaceViewTrackInfo;
import luo.speedometergpspro.huawei.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    LocationManager locationManager;

    @Before
    public void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the activity could not register the GPS request that the last test
        // counts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A fix at lat, lng with the given time (s) and speed (m/s). */
    static Location fix(double lat, double lng, long seconds, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(120);
        // Both clocks come from the same seconds value; for seconds 10 the wall time is the base
        // plus 10 000 ms and the elapsed time is 10 000 000 000 ns. Altitude is always 120 m,
        // which gives the "120.00 M" text.
        location.setTime(1_700_000_000_000L + seconds * 1000);
        location.setSpeed(speed);
        location.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        return location;
    }

    /** Feeds three fixes about 111 m apart and a GNSS status of three satellites, two in use. */
    static void feed(LocationManager locationManager) {
        // Each step is 0.001° of latitude, about 111 m, so the three fixes span about 0.222 km
        // over 20 s, with 12 m/s as the highest speed.
        shadowOf(locationManager).simulateLocation(fix(30.0, 120.0, 0, 5f));
        shadowOf(locationManager).simulateLocation(fix(30.001, 120.0, 10, 12f));
        shadowOf(locationManager).simulateLocation(fix(30.002, 120.0, 20, 10f));
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 40, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 30, 20, 200, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 10, 5, 300, true, true, false, false, 0, false, 0)
                .build();
        shadowOf(locationManager).simulateGnssStatus(status);
        // Running the main looper delivers the queued location and status callbacks before any
        // assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardViewsShowWhatTheFixesGive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed(locationManager);

        SurfaceViewTrackInfo info = activity.findViewById(R.id.track_info);
        info.surfaceHolder = new BitmapSurfaceHolder(640, 800);
        info.surfaceChanged(info.surfaceHolder, 0, 640, 800);
        info.surfaceDestroyed(info.surfaceHolder);
        // The 0.002 km tolerance covers the rounding in "about 111 m" per step.
        assertEquals(0.222f, info.distance, 0.002f);
        // 12 m/s × 3.6 = 43.2 km/h, which is also the "43.20 KM/H" text in values[1].
        assertEquals(12 * 3.6f, info.maxSpeed, 0.01f);
        assertEquals(20, info.durationSeconds);
        assertEquals("43.20 KM/H", info.values[1]);
        assertEquals("120.00 M", info.values[3]);
        // The position row shows the last fix's latitude to six decimals.
        assertTrue(info.values[5].contains("30.002000"));

        SurfaceViewSpeedChart chart = activity.findViewById(R.id.speed_chart);
        chart.holder = new BitmapSurfaceHolder(640, 200);
        chart.surfaceChanged(chart.holder, 0, 640, 200);
        chart.surfaceDestroyed(chart.holder);
        // The chart reads the app config's speed history array itself, not a copy.
        assertSame(App.instance.getAppConfig().speedHistory, chart.speeds);
        // The last point is the third fix's 10 m/s × 3.6 = 36 km/h.
        assertEquals(36f, chart.speeds[chart.pointCount - 1], 0.01f);
        assertEquals(40f, chart.maxSpeed, 0f);

        SurfaceViewSignalIntensityOfSatellites signal = activity.findViewById(R.id.satellite_signal);
        signal.holder = new BitmapSurfaceHolder(320, 300);
        signal.surfaceChanged(signal.holder, 0, 320, 300);
        signal.surfaceDestroyed(signal.holder);
        assertEquals(3, signal.visibleCount);
        assertEquals(2, signal.inUseCount);

        SurfaceViewDistributionOfSatellites sky = activity.findViewById(R.id.satellite_sky);
        sky.holder = new BitmapSurfaceHolder(320, 300);
        sky.surfaceChanged(sky.holder, 0, 320, 300);
        sky.surfaceDestroyed(sky.holder);
        // The sky view's counts are read only after updateSatelliteData and one drawFrame on a
        // canvas locked from the bitmap holder.
        sky.updateSatelliteData();
        sky.canvas = sky.holder.lockCanvas();
        sky.drawFrame();
        assertEquals(3, sky.satellitesInView);
        assertEquals(2, sky.satellitesInUse);
    }

    @Test
    public void withoutACompassTheHeadingRowShowsTheGpsHeading() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceViewTrackInfo info = activity.findViewById(R.id.track_info);
        // No orientation sensor exists under Robolectric, so any heading shown has to come from
        // the fix's bearing.
        assertNull(info.sensorHelper.sensor);
        Location location = fix(30.0, 120.0, 0, 5f);
        location.setBearing(250f);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        info.surfaceHolder = new BitmapSurfaceHolder(640, 800);
        info.surfaceChanged(info.surfaceHolder, 0, 640, 800);
        info.surfaceDestroyed(info.surfaceHolder);
        // A 250° bearing is shown with two decimals, a degree sign and the letter W.
        assertEquals("250.00\u00B0W", info.values[4]);
        assertEquals("In view: ", activity.getString(R.string.inView));
    }

    @Test
    public void beforeTheFirstFixTheTrackInfoShowsPlaceholders() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceViewTrackInfo info = activity.findViewById(R.id.track_info);
        info.surfaceHolder = new BitmapSurfaceHolder(640, 800);
        info.surfaceChanged(info.surfaceHolder, 0, 640, 800);
        info.surfaceDestroyed(info.surfaceHolder);
        // Before any fix, the rows show dash placeholders, and the altitude row keeps its unit.
        assertEquals("------", info.values[0]);
        assertEquals("--- M", info.values[3]);
        assertEquals("------", info.values[5]);
    }

    @Test
    public void updatesStopWhenTheDashboardLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() leaves exactly one GPS request registered, and pause() must remove it.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size() == 1);
        controller.pause();
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
