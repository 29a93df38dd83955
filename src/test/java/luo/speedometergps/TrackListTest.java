package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_tracks);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TrackInfoListActivity list = Robolectric.buildActivity(TrackInfoListActivity.class, intent).setup().get();
        list.loadTask.thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStoredTracksNewestFirst() throws InterruptedException {
        Tracks.insert("Morning", "2024-05-02 08:00:00", 12.5f, "00:30:00");
        Tracks.insert("Broken", "yesterday", 1f, "00:01:00");
        Tracks.insert("Latest", "2024-06-01 18:30:00", 3.25f, "00:10:00");
        Tracks.insert("Oldest", "2023-12-31 23:59:59", 40f, "01:00:00");

        TrackInfoListActivity list = openList();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, list.adapter.getItemCount());
        assertSame(list.adapter.tracks, App.instance.getAppConfig().tracks);
        assertEquals("Latest", list.adapter.tracks.get(0).title);
        assertEquals("Morning", list.adapter.tracks.get(1).title);
        assertEquals("Oldest", list.adapter.tracks.get(2).title);
        assertEquals("Broken", list.adapter.tracks.get(3).title);

        list.trackListView.measure(1080, 1920);
        list.trackListView.layout(0, 0, 1080, 1920);
        assertEquals("Latest", text(list.trackListView, 0, R.id.tv_title));
        assertEquals("2024-06-01 18:30:00", text(list.trackListView, 0, R.id.tv_start_time));
        assertEquals("3.25 km", text(list.trackListView, 0, R.id.tv_distance));
        assertEquals("00:10:00", text(list.trackListView, 0, R.id.tv_duration));
    }

    @Test
    public void anEmptyTableShowsAnEmptyList() throws InterruptedException {
        TrackInfoListActivity list = openList();
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(0, App.instance.getAppConfig().tracks.size());
    }
}
