/*
 * Binds each TrackBean in tracks to a row of the item_track layout and forwards row taps, with the
 * row's position, to an optional listener. tracks is a public field, so whoever replaces or edits
 * it must also notify the adapter, or the rows are not rebound.
 */
package app.trackdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The track list: a row per track with its title, start time, distance and duration.
 */
public class TrackInfoListAdapter extends RecyclerView.Adapter<TrackInfoListAdapter.ViewHolder> {
    public List<TrackBean> tracks = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    public boolean loaded = false;

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrackBean track = tracks.get(position);
        holder.titleView.setText(track.title);
        holder.startTimeView.setText(track.startTime);
        // Locale.ENGLISH keeps a dot as the decimal mark: a distance of 12.345 shows as "12.35",
        // then a space and the configured unit.
        holder.distanceView.setText(String.format(Locale.ENGLISH, "%.2f %s", track.distance,
                App.instance.getAppConfig().distanceUnit));
        holder.durationView.setText(track.duration);
        // The position is read when the tap happens, not when the row is bound, so a row that has
        // moved since binding reports its current index. A tap with no listener set is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView, startTimeView, distanceView, durationView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            startTimeView = itemView.findViewById(R.id.tv_start_time);
            distanceView = itemView.findViewById(R.id.tv_distance);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
