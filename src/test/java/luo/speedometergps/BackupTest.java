package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.backup.BackupFragment;
import app.backup.RestoreFragment;
import app.trackdetail.TrackDatabase;
import app.trackdetail.Tracks;
import app.util.CheckUtils;
import luo.customview.HookIcon;
import luo.speedometergpspro.huawei.R;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    String root;

    @Before
    public void fresh() {
        Tracks.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        root = CheckUtils.getStorageRoot(RuntimeEnvironment.getApplication());
    }

    /** Opens a backup or restore screen from the main screen's menu. */
    static Fragment open(int menuItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BackupActivity.class, intent).setup().get().fragment;
    }

    /** Taps the screen's button and waits until its finished tick shows. */
    static void runButton(Fragment screen) {
        screen.getView().findViewById(R.id.ib_backup).performClick();
        HookIcon done = screen.getView().findViewById(R.id.progress_complete);
        Waits.until(() -> done.getVisibility() == View.VISIBLE);
    }

    /** Taps the screen's button and leaves the screen while its work runs. */
    static void tapAndLeave(Fragment screen) {
        screen.getView().findViewById(R.id.ib_backup).performClick();
        screen.getParentFragmentManager().beginTransaction().remove(screen).commitNow();
    }

    /** Track files enough for a copy to take a while, all in the 2024/05 folder. */
    static void writeManyGpx(int count) throws Exception {
        for (int i = 0; i < count; i++)
            Tracks.writeGpx(String.format("2024-05-02 08:%02d:%02d", i / 60, i % 60), RouteBaiduTest.POINTS, true);
    }

    static int fileCount(File folder) {
        String[] names = folder.list();
        return names == null ? 0 : names.length;
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void backupCopiesTheGpxFilesAndFinishes() throws Exception {
        Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        Tracks.writeGpx("2024-06-01 18:30:00", RouteBaiduTest.POINTS, true);
        BackupFragment screen = (BackupFragment) open(R.id.menu_backup);
        runButton(screen);

        long time = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("backup_time", 0);
        assertTrue(time > 0);
        String backup = root + "SpeedometerGPS/backup/" + time + "/";
        assertTrue(new File(backup + "2024/05/2024-05-02_08-00-00.gpx").exists());
        assertTrue(new File(backup + "2024/06/2024-06-01_18-30-00.gpx").exists());
        assertEquals("2/2", text(screen, R.id.tv_file_count));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void leavingWhileBackingUpLetsTheBackupEnd() throws Exception {
        writeManyGpx(300);
        tapAndLeave(open(R.id.menu_backup));
        Waits.until(() -> fileCount(new File(root + "SpeedometerGPS/backup/" + PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getLong("backup_time", 0) + "/2024/05")) == 300);
    }

    @Test
    public void aMissingGpxFolderShowsTheFinishedEmptyState() {
        BackupFragment screen = (BackupFragment) open(R.id.menu_backup);
        runButton(screen);
        assertEquals("0/0", text(screen, R.id.tv_file_count));
        assertEquals("N/A", text(screen, R.id.tv_file_name));
    }

    @Test
    public void copyBackupCopiesToTheSharedDownloadFolder() throws Exception {
        File gpx = Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        Fragment screen = open(R.id.menu_copy_backup);
        runButton(screen);
        File copy = new File(android.os.Environment.getExternalStorageDirectory(), "Download/luo.speedometergpspro.huawei/gpx/2024/05/2024-05-02_08-00-00.gpx");
        assertEquals(new String(Files.readAllBytes(gpx.toPath())), new String(Files.readAllBytes(copy.toPath())));
        assertEquals("1/1", text(screen, R.id.tv_file_count));
    }

    @Test
    public void leavingWhileCopyingLetsTheCopyEnd() throws Exception {
        writeManyGpx(300);
        tapAndLeave(open(R.id.menu_copy_backup));
        File copies = new File(android.os.Environment.getExternalStorageDirectory(), "Download/luo.speedometergpspro.huawei/gpx/2024/05");
        Waits.until(() -> fileCount(copies) == 300);
    }

    /** GPX files of these start times in a folder of the shared storage, outside the app's folder. */
    static File restoreFolder(String name, String... startTimes) throws Exception {
        File folder = new File(CheckUtils.rootPath, name);
        folder.mkdirs();
        for (String startTime : startTimes) {
            File gpx = Tracks.writeGpx(startTime, RouteBaiduTest.POINTS, true);
            Files.move(gpx.toPath(), new File(folder, gpx.getName()).toPath());
        }
        Files.write(new File(folder, "notes.gpx").toPath(), "not a track".getBytes());
        return folder;
    }

    /** Opens the chooser, walks into `folder` (with a step up and back down), and chooses it. */
    static void choose(RestoreFragment screen, String folder) {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        screen.getView().findViewById(R.id.ib_backup).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        int index = 0;
        while (!folder.equals(list.getItemAtPosition(index)))
            index++;
        TextView path = chooser.findViewById(R.id.text_path_folder_select);
        list.performItemClick(null, index, index);
        assertTrue(path.getText().toString().endsWith("/" + folder));
        chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(path.getText().toString().endsWith("/" + folder));
        list.performItemClick(null, index, index);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int trackRows() {
        try (Cursor c = TrackDatabase.getInstance().openDatabase("test").rawQuery("SELECT * FROM track", null)) {
            return c.getCount();
        } finally {
            TrackDatabase.getInstance().closeDatabase("test");
        }
    }

    @Test
    public void restoreImportsTheChosenFolderAsTracks() throws Exception {
        restoreFolder("old_tracks", "2024-05-02 08:00:00", "2024-06-01 18:30:00");
        RestoreFragment screen = (RestoreFragment) open(R.id.menu_restore);
        choose(screen, "old_tracks");
        HookIcon done = screen.getView().findViewById(R.id.progress_complete);
        Waits.until(() -> done.getVisibility() == View.VISIBLE);

        assertTrue(screen.folderPath.endsWith("old_tracks"));
        assertEquals(2, trackRows());
        assertTrue(new File(root + "SpeedometerGPS/gpx/2024/06/2024-06-01_18-30-00.gpx").exists());
        assertEquals("3/3", text(screen, R.id.tv_file_count));
        try (Cursor c = TrackDatabase.getInstance().openDatabase("test").rawQuery(
                "SELECT distance, max_speed, time_elapased FROM track WHERE start_time = '2024-05-02 08:00:00'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0.294f, c.getFloat(0), 0.001f);
            assertEquals(36f, c.getFloat(1), 0.01f);
            assertEquals("00:00:00", c.getString(2));
        } finally {
            TrackDatabase.getInstance().closeDatabase("test");
        }
    }

    @Test
    public void leavingWhileRestoringLetsTheRestoreEnd() throws Exception {
        restoreFolder("more_tracks", "2024-05-02 08:00:00", "2024-06-01 18:30:00");
        RestoreFragment screen = (RestoreFragment) open(R.id.menu_restore);
        // the restore waits for the database at its first track until the screen is gone
        synchronized (TrackDatabase.getInstance()) {
            choose(screen, "more_tracks");
            screen.getParentFragmentManager().beginTransaction().remove(screen).commitNow();
        }
        Waits.until(() -> trackRows() == 2);
    }

    @Test
    public void aFolderWithoutGpxFilesRestoresNothing() throws Exception {
        new File(CheckUtils.rootPath, "empty/inner").mkdirs();
        RestoreFragment screen = (RestoreFragment) open(R.id.menu_restore);
        choose(screen, "empty");
        HookIcon done = screen.getView().findViewById(R.id.progress_complete);
        Waits.until(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(0, trackRows());
        assertFalse(new File(root + "SpeedometerGPS/gpx").exists() && new File(root + "SpeedometerGPS/gpx").list().length > 0);
    }
}
