/*
 * Runs the same stored track through RouteActivity without choosing a map provider, where it shows
 * RouteMapFragment2 on a Google map, and checks markers, lines, chart, info window, playback,
 * share, Excel export and the error cases. Track rows and GPX files come from Tracks, and opening
 * and waiting come from RouteBaiduTest.open, so both map screens are tested against the same four
 * points.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.SphericalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.track.map.RouteMapFragment2;
import app.trackdetail.Tracks;
import jxl.Workbook;
import luo.speedometergpspro.huawei.R;
import stub.share.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class RouteGoogleTest {
    ShareServer server;

    @Before
    public void newDatabase() {
        // No map_provider is written, and the fragment this class casts to is RouteMapFragment2.
        Tracks.reset();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    static RouteMapFragment2 openTrack() throws Exception {
        int id = Tracks.insert("Ride", RouteBaiduTest.START, 0.3f, "00:00:03");
        Tracks.writeGpx(RouteBaiduTest.START, RouteBaiduTest.POINTS, true);
        return (RouteMapFragment2) RouteBaiduTest.open(id).fragment;
    }

    @Test
    public void showsTheRouteMarkersChartAndInfoWindow() throws Exception {
        RouteMapFragment2 fragment = openTrack();
        GoogleMap map = fragment.googleMap;

        // Three markers and two lines are drawn; the first line holds all four points.
        assertEquals(3, map.markers.size());
        assertEquals(2, map.polylines.size());
        assertEquals(4, map.polylines.get(0).options.points.size());
        // Unlike the Baidu screen, the start and end markers keep the raw GPX latitudes of 30.0
        // and 30.002.
        assertEquals(30.0, fragment.startMarker.getPosition().latitude, 1e-9);
        assertEquals(30.002, fragment.endMarker.getPosition().latitude, 1e-9);
        assertEquals(4, fragment.speedDataSet.getEntryCount());
        assertTrue(fragment.speedDataSet.getLabel().endsWith("(km/h)[0.00~36.00]"));
        assertTrue(fragment.altitudeDataSet.getLabel().endsWith("(m)[10.00~20.00]"));

        // A touch at the chart's full width picks the last entry, x 3, so the current marker moves
        // to point 4 of 4.
        fragment.chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fragment.chart.getWidth(), 10, 0));
        assertSame(fragment.latLngs.get(3), fragment.currentMarker.getPosition());
        assertSame(fragment.currentMarker, map.infoWindowMarker);
        TextView title = map.infoWindowView.findViewById(R.id.title);
        assertTrue(title.getText().toString().startsWith("[4/4]["));
        // Point 4's 10 m/s shows as 36.00 km/h in the info window.
        assertEquals("36.00km/h", ((TextView) map.infoWindowView.findViewById(R.id.content_speed)).getText().toString());

        // a tap on the start marker shows its title and time
        fragment.onMarkerClick(fragment.startMarker);
        // The fragment's handler runs, then the map's own click, which opens the start marker's
        // info window.
        map.clickMarker(fragment.startMarker);
        assertSame(fragment.startMarker, map.infoWindowMarker);
    }

    @Test
    public void playbackStepsTheArrow() throws Exception {
        RouteMapFragment2 fragment = openTrack();
        fragment.playPauseButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertSame(fragment.latLngs.get(0), fragment.currentMarker.getPosition());
        // At point 0 the marker's title is the index "0" and its rotation is the heading from
        // point 0 towards point 1.
        assertEquals("0", fragment.currentMarker.getTitle());
        assertEquals(SphericalUtil.computeHeading(fragment.latLngs.get(0), fragment.latLngs.get(1)), fragment.currentMarker.getRotation(), 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(fragment.latLngs.get(1), fragment.currentMarker.getPosition());
    }

    @Test
    public void shareAndExcelRunThroughTheSameClientAndWriter() throws Exception {
        server = new ShareServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("share_base_url", server.baseUrl()).commit();
        RouteMapFragment2 fragment = openTrack();

        fragment.shareButton.performClick();
        // getNextStartedActivity takes the share chooser off the queue, so the second wait below
        // sees only the Excel send.
        Waits.until(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        String id = server.uploads.keySet().iterator().next();
        Intent share = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("gpxgooglemap_v2.jsp?gpx=" + id + "&share=share"));

        fragment.saveExcelButton.performClick();
        Waits.until(() -> shadowOf(fragment.getActivity()).peekNextStartedActivity() != null);
        Intent send = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The send text carries the track's distance, 0.3 km from the row.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("0.3 km"));
        Workbook workbook = Workbook.getWorkbook(new File(ShadowToast.getTextOfLatestToast()));
        // Column 3 of row 4 holds the last point's latitude, 30.002.
        assertEquals("30.002", workbook.getSheet(0).getCell(3, 4).getContents());
        workbook.close();
    }

    @Test
    public void aGpxFileWithoutPointsIsReported() throws Exception {
        int id = Tracks.insert("Empty", RouteBaiduTest.START, 0f, "00:00:00");
        Tracks.writeGpx(RouteBaiduTest.START, new double[0][], true);
        RouteMapFragment2 fragment = (RouteMapFragment2) RouteBaiduTest.open(id).fragment;
        assertEquals("No Points", ShadowToast.getTextOfLatestToast());
        // With no points, no markers are added to the map.
        assertEquals(0, fragment.googleMap.markers.size());
    }

    @Test
    public void leavingWhileTheRouteLoadsLetsTheLoadEnd() throws Exception {
        int id = Tracks.insert("Ride", RouteBaiduTest.START, 0.3f, "00:00:03");
        Tracks.writeGpx(RouteBaiduTest.START, RouteBaiduTest.POINTS, true);
        assertEquals(30.0, RouteBaiduTest.leaveWhileLoading(id), 0.001);
    }
}
