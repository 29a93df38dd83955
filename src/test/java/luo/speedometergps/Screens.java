/*
 * Runs the app as a user would open it and saves each screen as a PNG, faking what Robolectric
 * does not draw. start runs the splash delay and then builds MainActivity from the intent the
 * splash asked for; each test brings up a screen through the other test classes' helpers and calls
 * writePng. Dashboard SurfaceViews get a bitmap-backed holder from holder, which records each
 * bitmap in the shared surfaces map; writePng pastes those bitmaps over the drawn window and then
 * clears the map, so holders must be made after start and before writePng. Dialogs are passed as
 * overlays and drawn centred on top; at 360×640 dp and xhdpi every PNG is 720×1280 pixels.
 */
package luo.speedometergps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import luo.customview.BitmapSurfaceHolder;
import luo.customview.SurfaceViewDistributionOfSatellites;
import luo.customview.SurfaceViewSignalIntensityOfSatellites;
import luo.customview.SurfaceViewSpeedChart;
import luo.customview.SurfaceViewTrackInfo;
import luo.speedometergpspro.huawei.R;

/**
 * The start command (README): runs the app as a user opens it and writes a PNG of each screen
 * to target/screens/. Not part of the test suite; run it with -Dtest=Screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Screens {

    /** Launches SplashActivity and lets the main looper run until MainActivity is in front. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling for the splash delay lets its delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DELAY_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the started intent, so MainActivity is built here from that
        // intent.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** What each dashboard view drew into its bitmap holder, drawn over the window's picture. */
    static final Map<View, Bitmap> surfaces = new HashMap<>();

    @org.junit.Before
    public void fresh() {
        // Each test starts from an empty track store.
        app.trackdetail.Tracks.reset();
    }

    @Test
    public void main() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on so the fed fixes reach the dashboard.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = start();
        MainActivityTest.feed(locationManager);

        SurfaceViewTrackInfo info = activity.findViewById(R.id.track_info);
        // The holder is swapped in before surfaceChanged, since the view draws through its holder
        // field; each view gets its own width and height.
        info.surfaceHolder = holder(info);
        info.surfaceChanged(info.surfaceHolder, 0, info.getWidth(), info.getHeight());
        info.surfaceDestroyed(info.surfaceHolder);
        SurfaceViewSpeedChart chart = activity.findViewById(R.id.speed_chart);
        chart.holder = holder(chart);
        chart.surfaceChanged(chart.holder, 0, chart.getWidth(), chart.getHeight());
        chart.surfaceDestroyed(chart.holder);
        SurfaceViewSignalIntensityOfSatellites signal = activity.findViewById(R.id.satellite_signal);
        signal.holder = holder(signal);
        signal.surfaceChanged(signal.holder, 0, signal.getWidth(), signal.getHeight());
        signal.surfaceDestroyed(signal.holder);
        SurfaceViewDistributionOfSatellites sky = activity.findViewById(R.id.satellite_sky);
        sky.holder = holder(sky);
        sky.surfaceChanged(sky.holder, 0, sky.getWidth(), sky.getHeight());
        sky.surfaceDestroyed(sky.holder);
        // The sky view is drawn once more by hand: its data refreshed, a canvas taken from the
        // bitmap holder, then frame and status text drawn into it.
        sky.updateSatelliteData();
        sky.canvas = sky.holder.lockCanvas();
        sky.drawFrame();
        sky.drawStatusText();
        writePng(activity, "main.png");
    }

    @Test
    public void modeList() throws IOException {
        MainActivity activity = start();
        activity.onBackPressed();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The mode list dialog has its own window, so its decor view is passed to be drawn over
        // the dimmed screen.
        writePng(activity, "mode_list.png", dialog.getWindow().getDecorView());
    }

    /** Two sample tracks, the newer one with its GPX file; returns the newer one's id. */
    static int sampleTracks() throws IOException {
        // Only the second track gets a GPX file, written under its own start time, so its route
        // can be opened.
        app.trackdetail.Tracks.reset();
        app.trackdetail.Tracks.insert("Morning ride", "2024-05-02 08:00:00", 12.5f, "00:30:00");
        int id = app.trackdetail.Tracks.insert("Evening walk", "2024-06-01 18:30:00", 0.4f, "00:00:03");
        app.trackdetail.Tracks.writeGpx("2024-06-01 18:30:00", RouteBaiduTest.POINTS, true);
        return id;
    }

    @Test
    public void trackList() throws Exception {
        sampleTracks();
        writePng(TrackListTest.openList(), "track_list.png");
    }

    @Test
    public void trackDetail() throws Exception {
        sampleTracks();
        TrackDetailActivity detail = TrackDetailTest.tapTrack(0);
        // The detail page's map loads off the main thread, so the picture waits for its load to
        // finish.
        Waits.until(() -> ((app.ui.state.MapStateHolder) TrackDetailTest.page(detail).adapter.primaryMapFragment).isLoadFinished());
        writePng(detail, "track_detail.png");
    }

    @Test
    public void setup() throws Exception {
        luo.speedometergps.fragment.SetupFragment setup = SetupTest.openSetup();
        setup.getView().findViewById(R.id.setup_map_provider).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The map provider dialog lives in the setup fragment's child fragment manager under this
        // tag.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) setup.getChildFragmentManager().findFragmentByTag("MapProviderDialog");
        writePng(setup.getActivity(), "setup.png", dialog.getDialog().getWindow().getDecorView());
    }

    @Test
    public void backup() throws Exception {
        sampleTracks();
        androidx.fragment.app.Fragment screen = BackupTest.open(R.id.menu_backup);
        BackupTest.runButton(screen);
        writePng(screen.getActivity(), "backup.png", org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void copyBackup() throws Exception {
        sampleTracks();
        androidx.fragment.app.Fragment screen = BackupTest.open(R.id.menu_copy_backup);
        BackupTest.runButton(screen);
        writePng(screen.getActivity(), "copy_backup.png");
    }

    @Test
    public void restore() throws Exception {
        BackupTest.restoreFolder("old_tracks", "2024-05-02 08:00:00");
        // The restore screen checks that external storage is mounted before it reads the backup
        // folder.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        androidx.fragment.app.Fragment screen = BackupTest.open(R.id.menu_restore);
        screen.getView().findViewById(R.id.ib_backup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        writePng(screen.getActivity(), "restore.png", org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Backs the sample tracks up to the stand-in Drive server, then restores the lost one from it. */
    @Test
    public void drive() throws Exception {
        sampleTracks();
        stub.drive.DriveServer server = new stub.drive.DriveServer();
        try {
            // The Drive base URL points at the local server, and an account name is set for the
            // backup and restore to use.
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("drive_root_url", server.rootUrl()).putString("google_account", "rider@example.com").commit();
            androidx.fragment.app.Fragment backup = BackupTest.open(R.id.menu_drive_backup);
            DriveTest.run(backup);
            writePng(backup.getActivity(), "drive_backup.png", org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // the track's file is lost on the phone; the restore brings it back from Drive
            new java.io.File(app.common.AppUtil.getFilePath(RuntimeEnvironment.getApplication(), "2024-06-01_18-30-00")).delete();
            androidx.fragment.app.Fragment restore = BackupTest.open(R.id.menu_drive_restore);
            DriveTest.run(restore);
            writePng(restore.getActivity(), "drive_restore.png");
        } finally {
            server.stop();
        }
    }

    @Test
    public void routeBaidu() throws Exception {
        int id = sampleTracks();
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("map_provider", 1).commit();
        RouteActivity activity = RouteBaiduTest.open(id);
        ((app.route.map.RouteMapFragment) activity.fragment).menuButton.performClick();
        // One second of looper time lets the opened menu finish appearing before the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        writePng(activity, "route_baidu.png");
    }

    @Test
    public void routeGoogle() throws Exception {
        RouteActivity activity = RouteBaiduTest.open(sampleTracks());
        app.track.map.RouteMapFragment2 fragment = (app.track.map.RouteMapFragment2) activity.fragment;
        // Highlights x 2 of the first data set, the third point; true calls the chart's selection
        // listener as a tap would.
        fragment.chart.highlightValue(new com.github.mikephil.charting.highlight.Highlight(2, 0, -1), true);
        writePng(activity, "route_google.png");
    }

    static BitmapSurfaceHolder holder(View view) {
        // The holder draws into a bitmap of the view's current size, and that bitmap is recorded
        // so writePng can paste it in.
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(view.getWidth(), view.getHeight());
        surfaces.put(view, holder.bitmap);
        return holder;
    }

    static void writePng(Activity activity, String name, View... overlays) throws IOException {
        // Running the looper first lets pending layout and posted drawing finish.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size and would give an empty bitmap.
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // SurfaceView content is not part of the view hierarchy's draw, so each recorded bitmap is
        // drawn at its view's place in the window.
        for (Map.Entry<View, Bitmap> surface : surfaces.entrySet()) {
            int[] at = new int[2];
            surface.getKey().getLocationInWindow(at);
            canvas.drawBitmap(surface.getValue(), at[0], at[1], null);
        }
        // Clearing keeps one test's surfaces out of the next picture.
        surfaces.clear();
        for (View overlay : overlays) {
            // Each overlay first covers the picture with a translucent layer, then is drawn
            // centred in the window.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((view.getWidth() - overlay.getWidth()) / 2f, (view.getHeight() - overlay.getHeight()) / 2f);
            overlay.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, and the folder is made if it is missing.
        File png = new File("target/screens", name);
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screen: " + png);
    }
}
