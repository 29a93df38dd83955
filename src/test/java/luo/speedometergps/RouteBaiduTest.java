/*
 * Opens RouteActivity on a stored track with the Baidu map chosen and checks the drawn route, its
 * markers, the speed and altitude chart, playback, sharing, Excel export and the error cases. Each
 * test resets the track store, saves a row with Tracks.insert and, where needed, its GPX file with
 * Tracks.writeGpx, then opens the screen and waits until the fragment reports its load finished.
 * The static helpers intent, open and leaveWhileLoading are reused by RouteGoogleTest and Screens.
 * The test that leaves while loading holds the TrackDatabase monitor so that the fragment's load
 * thread is caught blocked, then destroys the screen before letting that thread go on.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.maps.android.SphericalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.route.map.RouteInfoView;
import app.route.map.RouteMapFragment;
import app.trackdetail.TrackDao;
import app.trackdetail.TrackDatabase;
import app.trackdetail.Tracks;
import app.util.CoordConverter;
import jxl.Sheet;
import jxl.Workbook;
import luo.speedometergpspro.huawei.R;
import stub.share.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class RouteBaiduTest {
    /**
     * The same string goes to insert and to writeGpx, so the row and its GPX file share one start
     * time.
     */
    static final String START = "2024-05-02 08:00:00";
    /** lat, lon, ele, speed (m/s); the third point repeats the second. */
    static final double[][] POINTS = {{30.0, 120.0, 10, 0}, {30.001, 120.001, 12, 5}, {30.001, 120.001, 12, 5}, {30.002, 120.0, 20, 10}};

    /**
     * Only the share test creates a server, so stopServer has nothing to stop in the other tests.
     */
    ShareServer server;

    @Before
    public void newDatabase() {
        Tracks.reset();
        // map_provider 1 makes RouteActivity use RouteMapFragment, the Baidu fragment that every
        // cast in this class expects.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("map_provider", 1).commit();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** RouteActivity's intent with the extras TrackDetailAdapter puts. */
    static Intent intent(int trackId) {
        return new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class)
                .putExtra("track_id", trackId).putExtra("track_title", "Ride").putExtra("track_duration", "00:00:03")
                .putExtra("track_distance", 0.3f).putExtra("track_max_speed", 36f).putExtra("track_avg_speed", 20f);
    }

    /** Opens RouteActivity and waits for the route. */
    static RouteActivity open(int trackId) {
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent(trackId)).setup().get();
        // The route loads off the main thread; Waits.until keeps polling until the fragment says
        // the load is done.
        Waits.until(((app.ui.state.MapStateHolder) activity.fragment)::isLoadFinished);
        return activity;
    }

    /**
     * Opens the route and leaves the screen while its load thread waits for the database, then
     * lets the load run to its end; returns the track row's start latitude, which the load writes.
     */
    static double leaveWhileLoading(int trackId) throws Exception {
        Thread load;
        // While this thread holds the database's monitor, a load thread that synchronizes on the
        // same instance blocks and can be found.
        synchronized (TrackDatabase.getInstance()) {
            ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class, intent(trackId)).setup();
            // The fragment's class is what blockedLoad uses to recognise threads declared inside
            // it.
            Class<?> fragment = controller.get().fragment.getClass();
            Waits.until(() -> blockedLoad(fragment) != null);
            load = blockedLoad(fragment);
            // The screen is paused, stopped and destroyed while the load is still blocked, so the
            // load ends after its screen is gone.
            controller.pause().stop().destroy();
        }
        // Leaving the synchronized block frees the load; join waits for it, and idle runs whatever
        // it posted to the main thread.
        load.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The load writes the start latitude into the track row, so reading it back shows that the
        // load ran to its end.
        return Double.parseDouble(TrackDetailTest.column(trackId, "start_lantitude"));
    }

    static Thread blockedLoad(Class<?> fragment) {
        // Only a thread whose class is declared inside the fragment class and that waits on a
        // monitor counts; the first such thread wins.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getEnclosingClass() == fragment && thread.getState() == Thread.State.BLOCKED)
                return thread;
        return null;
    }

    static RouteMapFragment openTrack() throws Exception {
        int id = Tracks.insert("Ride", START, 0.3f, "00:00:03");
        Tracks.writeGpx(START, POINTS, true);
        return (RouteMapFragment) open(id).fragment;
    }

    @Test
    public void showsTheRouteMarkersAndChart() throws Exception {
        RouteMapFragment fragment = openTrack();

        List<Marker> markers = new ArrayList<>();
        Polyline route = null;
        // Markers are collected and any other overlay is taken as the route line, so the last
        // non-marker overlay becomes route.
        for (Overlay overlay : fragment.baiduMap.overlays) {
            if (overlay instanceof Marker)
                markers.add((Marker) overlay);
            else
                route = (Polyline) overlay;
        }
        assertEquals(3, markers.size());
        // The line keeps all four points, the repeated one included.
        assertEquals(4, route.options.points.size());
        // The start marker sits at the Baidu-converted position, and converting back gives the
        // original point within 1e-6.
        double[] bd = CoordConverter.toBaidu(30.0, 120.0);
        assertEquals(bd[0], fragment.startMarker.getPosition().latitude, 1e-9);
        assertEquals(fragment.latLngs.get(3), fragment.endMarker.getPosition());
        double[] back = CoordConverter.convert(bd[0], bd[1]);
        assertEquals(30.0, back[0], 1e-6);
        assertEquals(120.0, back[1], 1e-6);

        LineDataSet speed = fragment.speedDataSet;
        assertEquals(4, speed.getEntryCount());
        // The last point's 10 m/s becomes 36 km/h; the labels carry each set's range, 0 to 36 km/h
        // and 10 to 20 m.
        assertEquals(36f, speed.getEntryForIndex(3).getY(), 0.01f);
        assertTrue(speed.getLabel(), speed.getLabel().endsWith("(km/h)[0.00~36.00]"));
        assertTrue(fragment.altitudeDataSet.getLabel().endsWith("(m)[10.00~20.00]"));
        // Each axis tops out at its data set's maximum: 36 on the left for speed, 20 on the right
        // for altitude.
        assertEquals(36f, fragment.lineChart.getAxisLeft().axisMaximum, 0.01f);
        assertEquals(20f, fragment.lineChart.getAxisRight().axisMaximum, 0.01f);

        fragment.onMarkerClick(fragment.startMarker);
        assertEquals("Street 0", fragment.startInfoView.contentView.getText().toString());
        assertSame(fragment.startInfoView, fragment.baiduMap.infoWindow.view);

        // a tap on the chart at the third entry moves the arrow there
        fragment.lineChart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fragment.lineChart.getWidth() * 2 / 3f, 10, 0));
        assertSame(fragment.latLngs.get(2), fragment.movingMarker.getPosition());
        assertEquals(2, fragment.playIndex);
        RouteInfoView info = fragment.routeInfoView;
        // The title shows the 1-based position 3 of 4 and that point's street; 5 m/s shows as
        // 18.00 km/h.
        assertEquals("[3/4][Street 2]", info.titleView.getText().toString());
        assertEquals("18.00km/h", info.speedView.getText().toString());
    }

    @Test
    public void playbackStepsTheArrowAlongTheRoute() throws Exception {
        RouteMapFragment fragment = openTrack();
        fragment.playPauseButton.performClick();
        // After one second of playback the arrow is at point 0, and each further half second moves
        // it one point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(fragment.latLngs.get(0), fragment.movingMarker.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(fragment.latLngs.get(1), fragment.movingMarker.getPosition());
        // The heading from point 1 back to point 0, plus 180, is the direction from point 0 to
        // point 1, and the marker's rotate value is expected as its negative.
        double heading = SphericalUtil.computeHeading(
                new com.google.android.gms.maps.model.LatLng(fragment.latLngs.get(1).latitude, fragment.latLngs.get(1).longitude),
                new com.google.android.gms.maps.model.LatLng(fragment.latLngs.get(0).latitude, fragment.latLngs.get(0).longitude));
        // at the repeated point the arrow keeps the heading from the point before
        assertEquals(-(heading + 180), fragment.movingMarker.getRotate(), 0.01);
        fragment.playPauseButton.performClick();
        // After pausing, playIndex already holds 2, one past the point the arrow shows.
        assertEquals(2, fragment.playIndex);
    }

    @Test
    public void shareUploadsOnceThenReusesTheId() throws Exception {
        server = new ShareServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("share_base_url", server.baseUrl()).commit();
        RouteMapFragment fragment = openTrack();

        fragment.shareButton.performClick();
        // The upload and the share id saved for the track can land at different times, so the wait
        // covers both.
        Waits.until(() -> !server.uploads.isEmpty() && new TrackDao().getShareUuid(TrackDatabase.getInstance().openDatabase("t"), "" + fragment.trackId) != null);
        String id = server.uploads.keySet().iterator().next();
        // The uploaded body is GPX text holding the first point's latitude.
        assertTrue(new String(server.uploads.get(id)).contains("<trkpt lat=\"30.0\""));
        Intent share = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("gpxbaidumap_v2.jsp?gpx=" + id + "&share=share"));

        // SystemClock.sleep moves the clock on a second between the two taps.
        SystemClock.sleep(1000);
        fragment.shareButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap reuses the saved id: no new upload, and the link still holds the same id.
        assertEquals(1, server.uploads.size());
        Intent again = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertTrue(again.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(id));
    }

    @Test
    public void excelExportWritesThePoints() throws Exception {
        RouteMapFragment fragment = openTrack();
        fragment.excelButton.performClick();
        Waits.until(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        Intent send = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The export's toast carries the path of the written workbook, which is opened from that
        // text.
        File file = new File(ShadowToast.getTextOfLatestToast());
        Workbook workbook = Workbook.getWorkbook(file);
        Sheet sheet = workbook.getSheet(0);
        // Five rows are the header row plus one row for each of the four points; row 4 holds the
        // last point's 36 km/h and 20 m.
        assertEquals(5, sheet.getRows());
        assertEquals("Speed(km/h)", sheet.getCell(5, 0).getContents());
        assertEquals("36", sheet.getCell(5, 4).getContents());
        assertEquals("20", sheet.getCell(6, 4).getContents());
        workbook.close();
    }

    @Test
    public void aMissingGpxFileIsReported() {
        // No GPX file is written for this row, so the load finds no file.
        int id = Tracks.insert("Lost", "2024-01-01 10:00:00", 1f, "00:10:00");
        RouteMapFragment fragment = (RouteMapFragment) open(id).fragment;
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File is not exist!"));
        // With no route loaded, the moving marker is never created.
        assertNull(fragment.movingMarker);
    }

    @Test
    public void aGpxFileWithoutPointsIsReported() throws Exception {
        int id = Tracks.insert("Empty", START, 0f, "00:00:00");
        // An empty point array writes a GPX file with no track points.
        Tracks.writeGpx(START, new double[0][], true);
        RouteMapFragment fragment = (RouteMapFragment) open(id).fragment;
        assertEquals("No Points", ShadowToast.getTextOfLatestToast());
        assertNull(fragment.movingMarker);
    }

    @Test
    public void leavingWhileTheRouteLoadsLetsTheLoadEnd() throws Exception {
        int id = Tracks.insert("Ride", START, 0.3f, "00:00:03");
        Tracks.writeGpx(START, POINTS, true);
        assertEquals(30.0, leaveWhileLoading(id), 0.001);
    }

    @Test
    public void anOldFormGpxFileIsReported() throws Exception {
        int id = Tracks.insert("Old", START, 0.3f, "00:00:03");
        // The last argument false writes the GPX file in the older form, which the screen reports
        // as old data.
        Tracks.writeGpx(START, POINTS, false);
        RouteMapFragment fragment = (RouteMapFragment) open(id).fragment;
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Old data!"));
        // The handler is kept even though nothing is drawn.
        assertNotNull(fragment.gpxHandler);
        assertNull(fragment.movingMarker);
    }
}
