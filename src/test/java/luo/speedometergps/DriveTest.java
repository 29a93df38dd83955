/*
 * These Robolectric tests drive the Drive backup and restore screens against a local DriveServer.
 * Before each test, the server's root URL and an account name go into default shared preferences.
 * Each test writes GPX tracks with Tracks, opens a screen through BackupTest.open and taps its
 * button. It then checks the server's entries, or the local gpx folder and the track rows. The
 * server is stopped after every test, so no test sees another's uploads.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.trackdetail.TrackDatabase;
import app.trackdetail.Tracks;
import app.util.CheckUtils;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;
import stub.drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    DriveServer server;

    @Before
    public void fresh() throws Exception {
        // Resets Tracks first, because the counts asserted below (server entries, track rows,
        // "3/3") assume only the tracks this test writes.
        Tracks.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        server = new DriveServer();
        // commit() writes synchronously, so the server URL and account are in place before any
        // screen opens; the last test removes google_account to take the signed-out path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", server.rootUrl()).putString("google_account", "rider@example.com").commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the screen's button and waits until its finished tick shows. */
    static void run(Fragment screen) {
        // The tick is hidden before tapping so the wait below ends only on this run's completion;
        // on a second run on the same screen it would still be visible from the first run and the
        // wait would return at once.
        HookIcon done = screen.getView().findViewById(R.id.progress_complete);
        done.setVisibility(View.INVISIBLE);
        android.os.SystemClock.sleep(1000);
        screen.getView().findViewById(R.id.ib_backup).performClick();
        Waits.until(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backupSendsNewFilesOnlyAndRestoreBringsThemBack() throws Exception {
        Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        Tracks.writeGpx("2024-06-01 18:30:00", RouteBaiduTest.POINTS, true);
        Fragment backup = BackupTest.open(R.id.menu_drive_backup);
        run(backup);
        // The first run makes one folder entry named after the app's package and uploads both
        // tracks, their times turned into file names with underscores and dashes.
        assertEquals(1, server.named("luo.speedometergpspro.huawei").size());
        assertEquals(2, server.named("2024-05-02_08-00-00.gpx").size() + server.named("2024-06-01_18-30-00.gpx").size());

        Tracks.writeGpx("2024-07-03 09:15:00", RouteBaiduTest.POINTS, true);
        run(backup);
        // After a third track is added, the second run must not duplicate the folder or the
        // earlier file: 1 folder plus 3 files gives the 4 entries.
        assertEquals(1, server.named("luo.speedometergpspro.huawei").size());
        assertEquals(1, server.named("2024-05-02_08-00-00.gpx").size());
        assertEquals(1, server.named("2024-07-03_09-15-00.gpx").size());
        assertEquals(4, server.entries.size());
        String folderId = server.named("luo.speedometergpspro.huawei").get(0).id;
        // The new file is placed under the folder's id and carries the track points as trkpt
        // elements.
        assertTrue(server.named("2024-07-03_09-15-00.gpx").get(0).parents.contains(folderId));
        assertTrue(new String(server.named("2024-07-03_09-15-00.gpx").get(0).content).contains("<trkpt"));

        String gpx = CheckUtils.getStorageRoot(RuntimeEnvironment.getApplication()) + "SpeedometerGPS/gpx";
        // Deleting the whole local gpx tree means everything the restore finds must have come from
        // the server.
        CheckUtils.deleteDir(gpx);
        Fragment restore = BackupTest.open(R.id.menu_drive_restore);
        run(restore);
        // Restored files land in year and month subfolders taken from the file name.
        assertTrue(new File(gpx + "/2024/07/2024-07-03_09-15-00.gpx").exists());
        assertTrue(new File(gpx + "/2024/05/2024-05-02_08-00-00.gpx").exists());
        // All three files come back as track rows, and the counter shows restored out of total.
        assertEquals(3, BackupTest.trackRows());
        assertEquals("3/3", BackupTest.text(restore, R.id.tv_file_count));
    }

    /** Taps the screen's button and leaves the screen while the Drive server holds its answers back. */
    void tapAndLeave(Fragment screen) {
        android.os.SystemClock.sleep(1000);
        // Holding the server's monitor while leaving makes any server code that synchronizes on it
        // wait until the screen is gone.
        synchronized (server) {
            BackupTest.tapAndLeave(screen);
        }
    }

    @Test
    public void leavingTheScreensMidRunLetsTheirWorkEnd() throws Exception {
        Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        tapAndLeave(BackupTest.open(R.id.menu_drive_backup));
        // The upload still finishes after the screen has been left.
        Waits.until(() -> server.named("2024-05-02_08-00-00.gpx").size() == 1);

        CheckUtils.deleteDir(CheckUtils.getStorageRoot(RuntimeEnvironment.getApplication()) + "SpeedometerGPS/gpx");
        tapAndLeave(BackupTest.open(R.id.menu_drive_restore));
        // The restore still inserts its one track row after the screen has been left.
        Waits.until(() -> BackupTest.trackRows() == 1);
    }

    @Test
    public void withoutASignedInAccountTheScreenCloses() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("google_account").commit();
        File gpx = Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        Fragment backup = BackupTest.open(R.id.menu_drive_backup);
        // The button is clicked directly rather than through run, because the screen closes and
        // its tick never shows.
        backup.getView().findViewById(R.id.ib_backup).performClick();
        Waits.until(() -> backup.getActivity().isFinishing());
        // Nothing reached the server without an account.
        assertEquals(0, server.entries.size());

        Fragment restore = BackupTest.open(R.id.menu_drive_restore);
        android.os.SystemClock.sleep(1000);
        restore.getView().findViewById(R.id.ib_backup).performClick();
        Waits.until(() -> restore.getActivity().isFinishing());
        // The restore that closed for lack of an account left the local file in place.
        assertTrue(gpx.exists());
    }
}
