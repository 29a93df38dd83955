package app.trackdetail;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.backup.TrackInfoFragment;

/**
 * The track detail pager: a TrackInfoFragment page per track of the list.
 */
public class TrackAdapter extends FragmentStatePagerAdapter {
    public final List<TrackBean> trackList;

    public TrackAdapter(FragmentManager fm, List<TrackBean> trackList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.trackList = trackList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        TrackInfoFragment fragment = new TrackInfoFragment();
        fragment.trackBean = trackList.get(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    /** After a delete every page is made again, so no page shows a removed track. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
