/*
 * Pages through AppConfig's cached track list, opening at the position extra, or at 0 without it.
 * The delete menu item opens a DeleteTrackDialog that is handed the pager.
 */
package luo.speedometergps;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.backup.DeleteTrackDialog;
import app.trackdetail.TrackAdapter;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The track detail pager over the cached track list, opened at the tapped track; its menu
 * deletes the track shown.
 */
public class TrackDetailActivity extends AppCompatActivity {
    public static final String EXTRA_POSITION = "position";
    public ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_detail);
        pager = findViewById(R.id.pager);
        // The adapter shares AppConfig's list, so pager positions are indices into that list, the
        // same positions the track list screen sends as EXTRA_POSITION.
        pager.setAdapter(new TrackAdapter(getSupportFragmentManager(), App.instance.getAppConfig().tracks));
        // ViewPager limits the position to the adapter's range, so a position past the end opens
        // the last page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.track_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            new DeleteTrackDialog(pager).show(getSupportFragmentManager(), DeleteTrackDialog.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
