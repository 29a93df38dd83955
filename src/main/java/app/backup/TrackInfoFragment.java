/*
 * Builds a vertical list of the track's rows from trackBean and makes itself the adapter's
 * listener.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.trackdetail.TrackBean;
import app.trackdetail.TrackDetailAdapter;

/**
 * One page of the track detail pager: the track's rows.
 */
public class TrackInfoFragment extends Fragment implements TrackDetailAdapter.TrackDetailListener {
    /**
     * Must be set before onCreateView, which hands it to the adapter.
     */
    public TrackBean trackBean;
    /**
     * Null until the view is built; TrackFieldDialog.save checks it, then calls
     * notifyDataSetChanged here after an edit so the page shows the new value.
     */
    public TrackDetailAdapter adapter;
    public RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TrackDetailAdapter(this, trackBean);
        adapter.listener = this;
        list.setAdapter(adapter);
        return list;
    }
}
