/*
 * Robolectric tests of the track detail pager, which is opened by tapping a row of the track list.
 * Each page is a TrackInfoFragment whose RecyclerView rows show one track's fields. The helpers
 * reach into that pager: tapTrack opens it, page returns the current page, text reads a row's view
 * and column reads the track table directly. The tests cover the shown values, the background
 * address lookup, the title dialog, the route button and deletion. Each test starts from an empty
 * database.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.backup.DeleteTrackDialog;
import app.backup.TrackInfoFragment;
import app.backup.TrackTitleDialog;
import app.trackdetail.FixedGeocoder;
import app.trackdetail.TrackAdapter;
import app.trackdetail.TrackDatabase;
import app.trackdetail.Tracks;
import luo.speedometergpspro.huawei.R;

/**
 * The 4000 dp tall screen lets a page lay out all of its rows, down to row 13, at once.
 * FixedGeocoder is installed as a shadow, so the looked-up addresses are fixed text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp", shadows = FixedGeocoder.class)
public class TrackDetailTest {

    @Before
    public void newDatabase() {
        Tracks.reset();
    }

    /** Opens the list, taps row `position`, and returns the pager screen it opens. */
    static TrackDetailActivity tapTrack(int position) throws InterruptedException {
        return tapTrack(TrackListTest.openList(), position);
    }

    static TrackDetailActivity tapTrack(TrackInfoListActivity list, int position) {
        // The raw ints passed to measure read as UNSPECIFIED measure specs, and layout then fixes
        // the list at 1000×4000. Without a layout pass no rows are bound, and
        // findViewHolderForAdapterPosition returns null.
        list.trackListView.measure(1000, 4000);
        list.trackListView.layout(0, 0, 1000, 4000);
        list.trackListView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        TrackDetailActivity detail = Robolectric.buildActivity(TrackDetailActivity.class, intent).setup().get();
        // Idling lets the pager create and bind its pages before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    static TrackInfoFragment page(TrackDetailActivity detail) {
        // The pager's adapter is asked for the page at the current item, and the result is cast to
        // TrackInfoFragment. Rows are then read from that fragment's list.
        return (TrackInfoFragment) ((TrackAdapter) detail.pager.getAdapter()).instantiateItem(detail.pager, detail.pager.getCurrentItem());
    }

    static String text(TrackInfoFragment page, int row, int id) {
        return ((TextView) page.list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static String column(int id, String column) {
        // The column name is put straight into the SQL, while the id is bound as a parameter. A
        // missing row gives null, which the delete test relies on. The finally block pairs every
        // open with a close of the same "test" name.
        try (Cursor c = TrackDatabase.getInstance().openDatabase("test").rawQuery("SELECT " + column + " FROM track WHERE _id = ?", new String[]{"" + id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            TrackDatabase.getInstance().closeDatabase("test");
        }
    }

    @Test
    public void showsTheRowsAndLooksUpTheAddresses() throws Exception {
        Tracks.insert("Older", "2024-05-01 08:00:00", 2f, "00:20:00");
        // "Ride" has the later start, so it is row 0 of the newest-first list and the page that
        // tapTrack(0) opens.
        int id = Tracks.insert("Ride", "2024-05-02 08:00:00", 0.3f, "00:00:03");
        TrackDetailActivity detail = tapTrack(0);
        TrackInfoFragment page = page(detail);
        assertEquals(id, page.trackBean.id);
        assertEquals("Ride", text(page, 2, R.id.tv_content));
        assertEquals("00:00:03", text(page, 8, R.id.tv_content));
        // Row 9 shows the distance with three decimals, so 0.3 becomes "0.300 km". Rows 12 and 13
        // hold the two speeds.
        assertEquals("0.300 km", text(page, 9, R.id.tv_content));
        assertEquals("50.00 km/h", text(page, 12, R.id.tv_content));
        assertEquals("30.00 km/h", text(page, 13, R.id.tv_content));

        // The addresses are written by background work, so Waits.until runs the looper and polls
        // until both columns are set.
        Waits.until(() -> column(id, "start_address") != null && column(id, "end_address") != null);
        assertEquals("Near 0.0,0.0", column(id, "start_address"));
        // Row 6 shows the start address in tv_address_a, the same text that was stored in
        // start_address.
        assertEquals("Near 0.0,0.0", text(page, 6, R.id.tv_address_a));
    }

    @Test
    public void anAverageAboveTheMaximumShowsNA() throws Exception {
        int id = Tracks.insert("Odd", "2024-05-02 08:00:00", 1f, "00:01:00");
        // avg_speed is raised to 60 directly in the table, past the maximum stored for the row, so
        // that row 13 shows "N/A" instead of a number.
        TrackDatabase.getInstance().openDatabase("test").execSQL("UPDATE track SET avg_speed = 60 WHERE _id = " + id);
        TrackDatabase.getInstance().closeDatabase("test");
        TrackInfoFragment page = page(tapTrack(0));
        assertEquals("N/A", text(page, 13, R.id.tv_content));
    }

    @Test
    public void theTitleDialogSavesTheTitle() throws Exception {
        int id = Tracks.insert("Ride", "2024-05-02 08:00:00", 0.3f, "00:00:03");
        TrackInfoFragment page = page(tapTrack(0));
        saveTitle(page, "Sunday ride");
        assertEquals("Sunday ride", column(id, "title"));
        assertEquals("Sunday ride", text(page, 2, R.id.tv_content));
    }

    /** Taps the title row and saves the title in its dialog. */
    static void saveTitle(TrackInfoFragment page, String title) {
        // Row 2 is the title row. Its dialog is added to the page's child fragment manager under
        // the tag "dialog", and the positive button saves the text.
        page.list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TrackTitleDialog dialog = (TrackTitleDialog) page.getChildFragmentManager().findFragmentByTag("dialog");
        dialog.input.setText(title);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRouteButtonOpensTheRouteOnlyForATrackWithPoints() throws Exception {
        int id = Tracks.insert("Ride", "2024-05-02 08:00:00", 0.3f, "00:00:03");
        Tracks.insert("Empty", "2024-05-01 08:00:00", 0f, "00:00:00");
        // A GPX file is written only for Ride's start time. The older "Empty" track, page 1, has
        // no points.
        Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        TrackDetailActivity detail = tapTrack(0);
        page(detail).list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_detail_route).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        // The route intent carries the track's id, title and distance as extras.
        assertEquals(id, route.getIntExtra("track_id", 0));
        assertEquals("Ride", route.getStringExtra("track_title"));
        assertEquals(0.3f, route.getFloatExtra("track_distance", 0), 0.001f);

        detail.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The clock is moved a second forward before the second tap, as SetupTest does between
        // taps.
        SystemClock.sleep(1000);
        page(detail).list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_detail_route).performClick();
        // For the track without points, no activity starts and a "No data!" toast appears instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("No data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesFileAndRowsAndClosesOnTheLastTrack() throws Exception {
        int id = Tracks.insert("Ride", "2024-05-02 08:00:00", 0.3f, "00:00:03");
        File gpx = Tracks.writeGpx("2024-05-02 08:00:00", RouteBaiduTest.POINTS, true);
        // A share_uuid row keyed by the track id is added so the test can check that deletion also
        // clears that table.
        TrackDatabase.getInstance().openDatabase("test").execSQL("INSERT INTO share_uuid VALUES ('" + id + "', 'abc')");
        TrackDatabase.getInstance().closeDatabase("test");
        TrackDetailActivity detail = tapTrack(0);
        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        DeleteTrackDialog dialog = (DeleteTrackDialog) detail.getSupportFragmentManager().findFragmentByTag(DeleteTrackDialog.TAG);
        // the delete thread waits for the database until the hidden sheet is gone
        synchronized (TrackDatabase.getInstance()) {
            ((Button) dialog.getView().findViewById(R.id.bt_dialog_ok)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A null context shows the sheet has already detached while the lock is still held,
            // before the delete thread can go on.
            assertNull(dialog.getContext());
        }
        // Deleting the only track closes the screen, so the test waits for finishing before it
        // checks the file and the rows.
        Waits.until(detail::isFinishing);
        assertFalse(gpx.exists());
        // column returns null because the track row is gone.
        assertNull(column(id, "title"));
        try (Cursor c = TrackDatabase.getInstance().openDatabase("test").rawQuery("SELECT * FROM share_uuid", null)) {
            assertEquals(0, c.getCount());
        } finally {
            TrackDatabase.getInstance().closeDatabase("test");
        }
        assertTrue(((TrackAdapter) detail.pager.getAdapter()).trackList.isEmpty());
    }
}
