/*
 * Robolectric tests of the track list screen, opened from the main screen's menu. Tracks load on
 * loadTask's thread: openListScreen joins that thread and then runs the main looper before any
 * assert. The tests check the order of the loaded tracks and the text of a row. They check that
 * the adapter's list is the app config's own list. They also check that coming back from the
 * detail pager shows a title edited there and drops a track deleted there.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.backup.DeleteTrackDialog;
import app.trackdetail.Tracks;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    @Before
    public void newDatabase() {
        Tracks.reset();
    }

    /** Opens the list from the main screen's menu, as a user does, and waits for the load. */
    static TrackInfoListActivity openList() throws InterruptedException {
        return openListScreen().get();
    }

    static ActivityController<TrackInfoListActivity> openListScreen() throws InterruptedException {
        // The permission is granted here as well because TrackDetailTest also opens the list
        // through this helper, and its @Before only resets the tracks.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_tracks);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TrackInfoListActivity> controller = Robolectric.buildActivity(TrackInfoListActivity.class, intent).setup();
        // join waits for the load thread to end, and idle then runs whatever that load left queued
        // on the main looper.
        controller.get().loadTask.thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStoredTracksNewestFirst() throws InterruptedException {
        Tracks.insert("Morning", "2024-05-02 08:00:00", 12.5f, "00:30:00");
        // "yesterday" is not a date, and that track is expected last, after all the dated ones.
        Tracks.insert("Broken", "yesterday", 1f, "00:01:00");
        Tracks.insert("Latest", "2024-06-01 18:30:00", 3.25f, "00:10:00");
        Tracks.insert("Oldest", "2023-12-31 23:59:59", 40f, "01:00:00");

        TrackInfoListActivity list = openList();

        // After the load, the latest dialog shown by the screen is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.adapter.getItemCount());
        // assertSame checks the adapter and the app config share one list object, not two equal
        // copies.
        assertSame(list.adapter.tracks, App.instance.getAppConfig().tracks);
        assertEquals("Latest", list.adapter.tracks.get(0).title);
        assertEquals("Morning", list.adapter.tracks.get(1).title);
        assertEquals("Oldest", list.adapter.tracks.get(2).title);
        assertEquals("Broken", list.adapter.tracks.get(3).title);

        // Measuring and laying out the list binds its rows, so view holders exist for position 0.
        list.trackListView.measure(1080, 1920);
        list.trackListView.layout(0, 0, 1080, 1920);
        assertEquals("Latest", text(list.trackListView, 0, R.id.tv_title));
        assertEquals("2024-06-01 18:30:00", text(list.trackListView, 0, R.id.tv_start_time));
        // The list shows the distance with two decimals and " km".
        assertEquals("3.25 km", text(list.trackListView, 0, R.id.tv_distance));
        assertEquals("00:10:00", text(list.trackListView, 0, R.id.tv_duration));
    }

    @Test
    public void anEmptyTableShowsAnEmptyList() throws InterruptedException {
        TrackInfoListActivity list = openList();
        // An empty table gives zero rows and an empty, not null, tracks list in the app config.
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(0, App.instance.getAppConfig().tracks.size());
    }

    @Test
    public void comingBackShowsTheEditedTitleAndNoDeletedTrack() throws Exception {
        Tracks.insert("Older", "2024-05-01 08:00:00", 2f, "00:20:00");
        Tracks.insert("Ride", "2024-05-02 08:00:00", 0.3f, "00:00:03");
        ActivityController<TrackInfoListActivity> controller = openListScreen();
        TrackInfoListActivity list = controller.get();
        TrackDetailActivity detail = TrackDetailTest.tapTrack(list, 0);
        // The list is paused and stopped as it would be under the detail screen, so that it comes
        // back through restart and resume below.
        controller.pause().stop();
        TrackDetailTest.saveTitle(TrackDetailTest.page(detail), "Sunday ride");
        // Page 1 is "Older", and that track is deleted. Ride, renamed just before, is the one
        // track left.
        detail.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        shadowOf(Looper.getMainLooper()).idle();
        DeleteTrackDialog dialog = (DeleteTrackDialog) detail.getSupportFragmentManager().findFragmentByTag(DeleteTrackDialog.TAG);
        ((Button) dialog.getView().findViewById(R.id.bt_dialog_ok)).performClick();
        // Deletion runs in the background, so the test polls until the pager's adapter holds a
        // single page.
        Waits.until(() -> detail.pager.getAdapter().getCount() == 1);

        detail.finish();
        // Restarting the list must reload from the database. The asserts expect one row, titled
        // "Sunday ride".
        controller.restart().resume();
        list.loadTask.thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        list.trackListView.measure(1080, 1920);
        list.trackListView.layout(0, 0, 1080, 1920);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("Sunday ride", text(list.trackListView, 0, R.id.tv_title));
        // Opening the remaining row again shows the edited title in the detail page as well.
        assertEquals("Sunday ride", TrackDetailTest.page(TrackDetailTest.tapTrack(list, 0)).trackBean.title);
    }
}
