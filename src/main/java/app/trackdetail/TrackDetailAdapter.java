/*
 * Shows one recorded track as a fixed list of fourteen RecyclerView rows: a date header, three
 * section rows that stick as headers, editable title, category and description rows, a route row
 * with a map and start and end addresses, and six trip statistics rows. getItemViewType maps each
 * position to a view type, onCreateViewHolder inflates a day or night layout for that type, and
 * onBindViewHolder fills each row by its position, so all three must agree on the same position
 * layout. When a start or end address is missing, the route row starts a worker thread that
 * reverse-geocodes the coordinates, stores the result in the bean and the track table, then posts
 * back to the UI thread to show it and hide the spinner. The map child fragment is built once per
 * adapter and cached in a field, so rebinding the route row does not add another map.
 */
package app.trackdetail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import luo.app.App;
import luo.speedometergps.RouteActivity;
import luo.speedometergpspro.huawei.R;

import app.backup.CategoryDialog;
import app.backup.DescriptionDialog;
import app.backup.TrackInfoFragment;
import app.backup.TrackTitleDialog;
import app.route.map.RouteMapFragment;
import app.track.map.RouteMapFragment2;
import app.common.AddressUtils;
import app.common.ClickGuard;
import app.ui.map.MapViewUtils;
import app.util.CheckUtils;
import app.common.AppUtil;
import ui.sticky.StickyHeaderAdapter;
import shared.ui.ToastUtil;

public class TrackDetailAdapter extends StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Host fragment; supplies the Context for formatting and geocoding, the activity used to post
     * results to the UI thread, and the child fragment manager that holds the map.
     */
    public Fragment fragment;
    public TrackBean trackBean;
    /**
     * Click handlers in rows 2, 3, 4 and 6 do nothing while this is null; when set, they cast it
     * to TrackInfoFragment, so any other implementation throws ClassCastException on the first
     * click.
     */
    public TrackDetailListener listener;
    public static final String TAG = TrackDetailAdapter.class.getSimpleName();
    /**
     * Stays null until row 6 is first bound with map provider 0, and is then reused so later binds
     * skip creating the fragment.
     */
    public RouteMapFragment2 primaryMapFragment;
    /**
     * Same caching role as primaryMapFragment, for map provider 1.
     */
    public RouteMapFragment secondaryMapFragment;

    public TrackDetailAdapter(Fragment fragment, TrackBean trackBean) {
        this.fragment = fragment;
        this.trackBean = trackBean;
    }

    /**
     * The visible progress bar doubles as an in-flight flag: while a lookup for this holder runs,
     * a second call, such as a long press during loading, returns without starting another thread.
     * Must run on the UI thread because it changes view visibility.
     */
    public final void loadStartAddress(final RouteViewHolder holder) {
        if (holder.progressA.getVisibility() == View.VISIBLE) return;
        holder.progressA.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new StartAddressTask(this, holder));
        thread.start();
    }

    /**
     * Same in-flight guard as loadStartAddress, using progressB, so start and end lookups can run
     * at the same time but neither can run twice at once.
     */
    public final void loadEndAddress(final RouteViewHolder holder) {
        if (holder.progressB.getVisibility() == View.VISIBLE) return;
        holder.progressB.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new EndAddressTask(this, holder));
        thread.start();
    }

    /**
     * Runs on its own plain Thread; holds the adapter and holder so the callback chain can reach
     * the bean, the database id and the row's views. Flow is task, then StartAddressCallback, then
     * StartAddressUpdater on success or StartProgressHider on failure.
     */
    static class StartAddressTask implements Runnable {
        final TrackDetailAdapter adapter;
        final RouteViewHolder holder;

        StartAddressTask(final TrackDetailAdapter adapter, final RouteViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void run() {
            AddressGeocoder gc = new AddressGeocoder();
            // The geocoder receives the start coordinates and reports back only through the
            // callback; the task itself returns nothing.
            gc.getAddress(adapter.fragment.getContext(), adapter.trackBean.startLat, adapter.trackBean.startLng, new StartAddressCallback(this));
        }

        static class StartAddressCallback implements AddressGeocoder.GeocodeCallback {
            final StartAddressTask task;

            StartAddressCallback(final StartAddressTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(String addressLine) {
                // Sets the in-memory bean first, so a later rebind of row 6 finds a non-empty
                // address and shows it without a new lookup.
                task.adapter.trackBean.startAddress = addressLine;

                // Open and close use the same TAG and must stay paired; the update writes
                // start_address to the track row whose _id matches the bean id, turned into a
                // string for the selection argument.
                SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TAG);
                ContentValues values = new ContentValues();
                values.put("start_address", addressLine);
                String whereClause = "_id=?";
                String[] whereArgs = new String[]{task.adapter.trackBean.id + ""};
                db.update("track", values, whereClause, whereArgs);
                TrackDatabase.getInstance().closeDatabase(TAG);

                // The database write above happens even when the UI is gone; only the view update
                // depends on the fragment being non-null, not detached and still having an
                // activity. Otherwise the spinner is left as it is.
                if (task.adapter.fragment == null) {
                    return;
                }
                if (task.adapter.fragment.isDetached()) {
                    return;
                }
                if (task.adapter.fragment.getActivity() != null) {
                    task.adapter.fragment.getActivity().runOnUiThread(new StartAddressUpdater(this));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (task.adapter.fragment == null) {
                    return;
                }
                if (task.adapter.fragment.isDetached()) {
                    return;
                }
                if (task.adapter.fragment.getActivity() != null) {
                    task.adapter.fragment.getActivity().runOnUiThread(new StartProgressHider(this));
                }
            }

            /**
             * Posted to the UI thread because it touches the holder's views.
             */
            static class StartAddressUpdater implements Runnable {
                final StartAddressCallback callback;

                StartAddressUpdater(final StartAddressCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // An empty result keeps the coordinate text already shown; a non-empty one is
                    // rendered through Html.fromHtml, so markup in the address string is
                    // interpreted.
                    if (!callback.task.adapter.trackBean.startAddress.equals("")) {
                        callback.task.holder.addressAView.setText(Html.fromHtml(callback.task.adapter.trackBean.startAddress));
                    }
                    // Hiding the spinner also clears the in-flight flag checked by
                    // loadStartAddress, which lets a later long press start a fresh lookup.
                    callback.task.holder.progressA.setVisibility(View.GONE);
                    AppUtil.log(TAG, "trackBean.getStartAddress()=" + callback.task.adapter.trackBean.startAddress);
                }
            }

            /**
             * Runs on the UI thread after a failed lookup and only resets progressA, which frees
             * loadStartAddress for a retry.
             */
            static class StartProgressHider implements Runnable {
                final StartAddressCallback callback;

                StartProgressHider(final StartAddressCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    callback.task.holder.progressA.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mirrors StartAddressTask for the end point: end coordinates, the end_address column,
     * addressBView and progressB take the place of their start counterparts.
     */
    static class EndAddressTask implements Runnable {
        final TrackDetailAdapter adapter;
        final RouteViewHolder holder;

        EndAddressTask(final TrackDetailAdapter adapter, final RouteViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void run() {
            AddressGeocoder gc = new AddressGeocoder();
            gc.getAddress(adapter.fragment.getContext(), adapter.trackBean.endLat, adapter.trackBean.endLng, new EndAddressCallback(this));
        }

        static class EndAddressCallback implements AddressGeocoder.GeocodeCallback {
            final EndAddressTask task;

            EndAddressCallback(final EndAddressTask task) {
                this.task = task;
            }

            @Override
            public void onSuccess(String addressLine) {
                // Updates the bean before the database so a rebind shows the end address right
                // away, then writes end_address for the same _id.
                task.adapter.trackBean.endAddress = addressLine;

                SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TAG);
                ContentValues values = new ContentValues();
                values.put("end_address", addressLine);
                String whereClause = "_id=?";
                String[] whereArgs = new String[]{task.adapter.trackBean.id + ""};
                db.update("track", values, whereClause, whereArgs);
                TrackDatabase.getInstance().closeDatabase(TAG);

                // As on the start side, the stored value survives even if the fragment is gone;
                // only the UI post depends on a live, attached fragment with an activity.
                if (task.adapter.fragment == null) {
                    return;
                }
                if (task.adapter.fragment.isDetached()) {
                    return;
                }
                if (task.adapter.fragment.getActivity() != null) {
                    task.adapter.fragment.getActivity().runOnUiThread(new EndAddressUpdater(this));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (task.adapter.fragment == null) {
                    return;
                }
                if (task.adapter.fragment.isDetached()) {
                    return;
                }
                if (task.adapter.fragment.getActivity() != null) {
                    task.adapter.fragment.getActivity().runOnUiThread(new EndProgressHider(this));
                }
            }

            static class EndAddressUpdater implements Runnable {
                final EndAddressCallback callback;

                EndAddressUpdater(final EndAddressCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // An empty end address leaves the Lat/Lng text unchanged; the spinner is
                    // hidden in both cases, which re-enables loadEndAddress.
                    if (!callback.task.adapter.trackBean.endAddress.equals("")) {
                        callback.task.holder.addressBView.setText(Html.fromHtml(callback.task.adapter.trackBean.endAddress));
                    }
                    callback.task.holder.progressB.setVisibility(View.GONE);
                }
            }

            static class EndProgressHider implements Runnable {
                final EndAddressCallback callback;

                EndProgressHider(final EndAddressCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // Clears the in-flight flag for the end lookup after a failure.
                    callback.task.holder.progressB.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row 0; shows the track's start date.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_track_date);
        }
    }

    /**
     * Used for rows 1, 5 and 7, which are also the sticky header positions.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView sectionTitle;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.tv_section);
        }
    }

    /**
     * Used for rows 2 (title) and 4 (description); the divider is shown under the title and hidden
     * under the description, which ends its section.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public View dividerView;

        public TextViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Row 3; shows the icon for the track's vehicle category.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_content);
        }
    }

    /**
     * Row 6; progressA and progressB serve both as loading spinners and as the guards that stop
     * duplicate geocode threads.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mapContainer;
        public TextView addressAView;
        public TextView addressBView;
        public ImageView routeButton;
        public ProgressBar progressA;
        public ProgressBar progressB;

        public RouteViewHolder(View itemView) {
            super(itemView);
            mapContainer = itemView.findViewById(R.id.map_container);
            addressAView = itemView.findViewById(R.id.tv_address_a);
            addressBView = itemView.findViewById(R.id.tv_address_b);
            routeButton = itemView.findViewById(R.id.iv_detail_route);
            progressA = itemView.findViewById(R.id.progress_bar_a);
            progressB = itemView.findViewById(R.id.progress_bar_b);
        }
    }

    /**
     * Rows 8 to 13; each row sets its own icon, label, value and divider visibility.
     */
    public static class TripViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public View dividerView;

        public TripViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    // Section rows act as sticky headers
    @Override
    public boolean isStickyHeader(int position) {
        // Must list the same positions that getItemViewType maps to the section type 1, or a
        // non-section row would stick at the top.
        return (position == 1 || position == 5 || position == 7);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class that getItemViewType and onCreateViewHolder
        // chose for that position; changing one position in only one of those places makes the
        // cast throw ClassCastException.
        switch (position) {
            case 0: {
                HeaderViewHolder vh = (HeaderViewHolder) holder;
                // The date header is formatted from startTime with the host fragment's Context.
                vh.dateView.setText(AddressUtils.formatDate(fragment.getContext(), trackBean.startTime));
            } break;
            case 1: {
                SectionViewHolder vh = (SectionViewHolder) holder;
                vh.sectionTitle.setText(R.string.detail);
            } break;
            case 2: {
                TextViewHolder vh = (TextViewHolder) holder;
                vh.titleView.setText(R.string.track_title);
                vh.contentView.setText(trackBean.title);
                vh.dividerView.setVisibility(View.VISIBLE);
                // Each of the dialog rows drops the click when ClickGuard.isFastClick reports a
                // rapid repeat for this view id. Dialogs receive the listener fragment's
                // trackBean, not this adapter's field, and are shown in that fragment's child
                // fragment manager under the tag "dialog".
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            TrackInfoFragment trackInfoFragment = (TrackInfoFragment) listener;
                            new TrackTitleDialog(trackInfoFragment.trackBean).show(trackInfoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
            } break;
            case 3: {
                ImageViewHolder vh = (ImageViewHolder) holder;
                vh.titleView.setText(R.string.track_category);
                // The icon resource is chosen by AppUtil.getVehicleIcon from the bean's vehicle
                // value.
                vh.iconView.setImageResource(AppUtil.getVehicleIcon(trackBean.vehicle));
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            TrackInfoFragment trackInfoFragment = (TrackInfoFragment) listener;
                            new CategoryDialog(trackInfoFragment.trackBean).show(trackInfoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
            } break;
            case 4: {
                TextViewHolder vh = (TextViewHolder) holder;
                vh.titleView.setText(R.string.description);
                vh.contentView.setText(trackBean.description);
                vh.dividerView.setVisibility(View.GONE);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            TrackInfoFragment trackInfoFragment = (TrackInfoFragment) listener;
                            new DescriptionDialog(trackInfoFragment.trackBean).show(trackInfoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
            } break;
            case 5: {
                SectionViewHolder vh = (SectionViewHolder) holder;
                vh.sectionTitle.setText(R.string.route);
            } break;
            case 6: {
                final RouteViewHolder vh = (RouteViewHolder) holder;
                // Only the route icon is clickable in this row; the address texts respond to long
                // presses instead.
                vh.routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            Fragment trackInfoFragment = (TrackInfoFragment) listener;
                            // Track points are looked up by startTime while the extras identify
                            // the track by id. RouteActivity opens only when that list is
                            // non-empty; otherwise a long "No data!" toast is shown.
                            if (CheckUtils.isNotEmpty(AppUtil.getTrackPoints(trackInfoFragment.getContext(), trackBean.startTime))) {
                                Intent intent = new Intent(trackInfoFragment.getActivity(), RouteActivity.class);
                                intent.putExtra("track_id", trackBean.id);
                                intent.putExtra("track_title", trackBean.title);
                                intent.putExtra("track_duration", trackBean.duration);
                                intent.putExtra("track_distance", trackBean.distance);
                                intent.putExtra("track_max_speed", trackBean.maxSpeed);
                                intent.putExtra("track_avg_speed", trackBean.avgSpeed);
                                trackInfoFragment.getActivity().startActivity(intent);
                            } else {
                                ToastUtil.showToast(trackInfoFragment.getContext(), "No data!", Toast.LENGTH_LONG);
                            }
                        }
                    }
                });

                // A null or empty address shows raw coordinates, for example "Lat/Lng:31.2/121.5",
                // and starts a lookup. Because this runs on every rebind, the progress-bar guard
                // in loadStartAddress keeps a rebind during loading from starting a second thread.
                if (trackBean.startAddress != null && !trackBean.startAddress.equals("")) {
                    vh.addressAView.setText(Html.fromHtml(trackBean.startAddress));
                } else {
                    vh.addressAView.setText("Lat/Lng:" + trackBean.startLat + "/" + trackBean.startLng);
                    loadStartAddress(vh);
                }

                if (trackBean.endAddress != null && !trackBean.endAddress.equals("")) {
                    vh.addressBView.setText(Html.fromHtml(trackBean.endAddress));
                } else {
                    vh.addressBView.setText("Lat/Lng:" + trackBean.endLat + "/" + trackBean.endLng);
                    loadEndAddress(vh);
                }

                // A long press vibrates for 50 ms and runs the lookup again even when an address
                // is already shown, so a new result replaces the stored value. Returning true
                // consumes the event so no click follows.
                vh.addressAView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((Vibrator) fragment.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                        loadStartAddress(vh);
                        return true;
                    }
                });
                vh.addressBView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((Vibrator) fragment.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                        loadEndAddress(vh);
                        return true;
                    }
                });

                // Logs the start time each time the route row is bound.
                AppUtil.log(TAG, "route-->" + trackBean.startTime);

                // The map fragment depends on the selected map provider
                if (App.instance.getAppConfig().mapProvider == 0) {
                    if (primaryMapFragment == null) {
                        double latA = trackBean.startLat;
                        double lngA = trackBean.startLng;
                        double latB = trackBean.endLat;
                        double lngB = trackBean.endLng;
                        RouteMapFragment2 mapFragment = new RouteMapFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latA", latA);
                        bundle.putDouble("lngA", lngA);
                        bundle.putDouble("latB", latB);
                        bundle.putDouble("lngB", lngB);
                        bundle.putInt("track_id", trackBean.id);
                        mapFragment.setArguments(bundle);
                        primaryMapFragment = mapFragment;
                        // The map goes into the host fragment's child fragment manager, replacing
                        // whatever is in the row's map container, so its lifecycle follows the
                        // host fragment.
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(vh.mapContainer.getId(), primaryMapFragment);
                        transaction.commit();
                    }
                } else if (App.instance.getAppConfig().mapProvider == 1) {
                    if (secondaryMapFragment == null) {
                        double latA = trackBean.startLat;
                        double lngA = trackBean.startLng;
                        double latB = trackBean.endLat;
                        double lngB = trackBean.endLng;
                        RouteMapFragment mapFragment = new RouteMapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latA", latA);
                        bundle.putDouble("lngA", lngA);
                        bundle.putDouble("latB", latB);
                        bundle.putDouble("lngB", lngB);
                        bundle.putInt("track_id", trackBean.id);
                        mapFragment.setArguments(bundle);
                        secondaryMapFragment = mapFragment;
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(vh.mapContainer.getId(), secondaryMapFragment);
                        transaction.commit();
                    }
                }
            } break;
            // The third sticky section heads the statistics rows 8 to 13.
            case 7: {
                SectionViewHolder vh = (SectionViewHolder) holder;
                vh.sectionTitle.setText(R.string.trip_detail);
            } break;
            case 8: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_clock);
                vh.titleView.setText(R.string.label_duration);
                // Duration is passed to setText exactly as the bean holds it, with no formatting
                // here.
                vh.contentView.setText(trackBean.duration);
                vh.dividerView.setVisibility(View.VISIBLE);
            } break;
            case 9: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_distance);
                vh.titleView.setText(R.string.label_distance);
                // Distance uses the pattern "0.000", so 12.5 becomes "12.500", followed by a space
                // and the configured distance unit.
                vh.contentView.setText(AppUtil.formatNumber(trackBean.distance, "0.000") + " " + App.instance.getAppConfig().distanceUnit);
                vh.dividerView.setVisibility(View.VISIBLE);
            } break;
            case 10: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_start_time_a);
                vh.titleView.setText(R.string.start_time);
                // Start and end times are formatted by AddressUtils.formatTime with the host
                // Context.
                vh.contentView.setText(AddressUtils.formatTime(fragment.getContext(), trackBean.startTime));
                vh.dividerView.setVisibility(View.VISIBLE);
            } break;
            case 11: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_end_time_b);
                vh.titleView.setText(R.string.end_time);
                vh.contentView.setText(AddressUtils.formatTime(fragment.getContext(), trackBean.endTime));
                vh.dividerView.setVisibility(View.VISIBLE);
            } break;
            case 12: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_max_speed);
                vh.titleView.setText(R.string.max_speed);
                // Max speed uses two decimals, so 88.4 becomes "88.40", followed by the configured
                // speed unit.
                vh.contentView.setText(AppUtil.formatNumber(trackBean.maxSpeed, "0.00") + " " + App.instance.getAppConfig().speedUnit);
                vh.dividerView.setVisibility(View.VISIBLE);
            } break;
            case 13: {
                TripViewHolder vh = (TripViewHolder) holder;
                vh.iconView.setImageResource(R.drawable.ic_avg_speed);
                vh.titleView.setText(R.string.avg_speed);
                // An average above the maximum is treated as inconsistent and shown as N/A: a max
                // of 40 with an average of 45 shows N/A, while equal values such as 40 and 40 show
                // "40.00".
                if (trackBean.maxSpeed < trackBean.avgSpeed) {
                    vh.contentView.setText(R.string.na);
                } else {
                    vh.contentView.setText(AppUtil.formatNumber(trackBean.avgSpeed, "0.00") + " " + App.instance.getAppConfig().speedUnit);
                }
                // Last row of the list, so it shows no divider.
                vh.dividerView.setVisibility(View.GONE);
            } break;
        }
    }

    @Override
    public int getItemCount() {
        // The list always has positions 0 to 13; the switch in onBindViewHolder and
        // getItemViewType both assume exactly this count.
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        // Position to type: 0 gives 0 (header), 1, 5 and 7 give 1 (section), 2 and 4 give 2
        // (text), 3 gives 3 (image), 6 gives 5 (route), and 8 to 13 give 4 (trip). Type 4 has no
        // explicit case in onCreateViewHolder and is served by its default branch.
        if (position == 0) {
            return 0;
        } else if (position == 1 || position == 5 || position == 7) {
            return 1;
        } else if (position == 2 || position == 4) {
            return 2;
        } else if (position == 3) {
            return 3;
        } else if (position == 6) {
            return 5;
        } else {
            return 4;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Night mode is checked when a holder is created, not when it is bound, so holders built
        // before a mode change keep their old layout until they are created again.
        if (MapViewUtils.isNightMode(fragment.getContext())) {
            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_header_night, parent, false));
                case 1:
                    return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_section_night, parent, false));
                case 2:
                    return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_text_night, parent, false));
                case 3:
                    return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_iamge_night, parent, false));
                case 5:
                    return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_route_night, parent, false));
                default:
                    return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_trip_night, parent, false));
            }
        } else {
            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_header, parent, false));
                case 1:
                    return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_section, parent, false));
                case 2:
                    return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_text, parent, false));
                case 3:
                    return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_iamge, parent, false));
                case 5:
                    return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_route, parent, false));
                default:
                    return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_trip, parent, false));
            }
        }
    }

    /**
     * Empty marker type; the adapter only uses it as the declared type of listener and casts that
     * value to TrackInfoFragment.
     */
    public interface TrackDetailListener {

    }
}
