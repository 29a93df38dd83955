/*
 * Shows one recorded track on a Google map with a speed and altitude chart under it, and can
 * replay the route point by point. When the map arrives in onMapReady, the icons, padding and info
 * window adapter are set and a TrackLoader thread starts. The loader reads the track row, finds
 * the GPX file from the track's start time, parses it, and computes bounds, extremes and chart
 * entries. It then posts back to the UI thread to draw markers, two polylines and the chart, and
 * to build the playback runnable. Playback, chart taps and the info window share playIndex,
 * currentMarker and the point lists through showPoint. Menu buttons refit the camera, switch the
 * map type, share a link and export a spreadsheet.
 */
package app.track.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import luo.app.App;
import luo.speedometergpspro.huawei.R;
import shared.ui.ToastUtil;
import core.data.AppConfig;
import app.trackdetail.TrackDao;
import app.trackdetail.TrackDatabase;
import app.trackdetail.TrackBean;
import app.export.ExcelWriter;
import app.export.ExcelConfig;
import app.common.AppUtil;
import chart.LabelListFormatter;
import net.ApiClient;
import app.ui.state.MapStateHolder;
import app.ui.map.MapViewUtils;
import app.util.CheckUtils;
import app.util.GpxHandler;
import app.common.ClickGuard;
import app.common.AddressUtils;

/**
 * Implements MapStateHolder so a host can ask whether the map arrived and whether loading ended.
 * Through setSkipMapLoaded, the host can also tell the fragment to ignore the map before it
 * arrives.
 */
public class RouteMapFragment2 extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, MapStateHolder {
    public static final String TAG = RouteMapFragment2.class.getSimpleName();

    /**
     * The handler is built with LatLng::new, so parsing fills gpxHandler.latLngs alongside
     * gpxHandler.points. The rest of the class reads both lists with the same index, so they are
     * taken to have equal length.
     */
    public GpxHandler<LatLng> gpxHandler = new GpxHandler<>(LatLng::new);
    public ConstraintLayout rootLayout;
    public Marker currentMarker, startMarker, endMarker;
    public ImageView menuButton, fitScreenButton, mapLayerButton, shareButton, saveExcelButton;
    public ImageView playPauseButton, fastButton, slowButton;
    public ProgressBar progressBar;
    public AppConfig appConfig;
    /**
     * One formatter is shared by the loader and the info window with different patterns, so every
     * use applies its pattern immediately before formatting.
     */
    public DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Replaced in onCreate by the "track_id" argument when arguments exist; the value is used as
     * the row key for every database call here.
     */
    public int trackId = 1;
    /**
     * Screen sides in pixels, set in onCreateView regardless of orientation; adjustLayout sizes
     * the chart from them and scale is derived from the short side.
     */
    public int shortSide, longSide;
    /**
     * Short side relative to 1080 px. For example, a 720 px short side gives about 0.667, and the
     * arrow bitmap in onMapReady is then scaled by 0.75 × 0.667 ≈ 0.5.
     */
    public float scale = 1;
    public boolean menuOpen = false;
    /**
     * Index of the next point that playback shows. A chart tap sets it to the tapped point,
     * playback increments it after each step, and it returns to 0 after the last point.
     */
    public int playIndex = 0;
    /**
     * Delays in milliseconds between playback steps. A higher speedIndex picks a shorter delay, so
     * the replay runs faster.
     */
    public int[] playDelays = {2000, 1500, 1000, 500, 300, 100};
    /**
     * Upper clamp for speedIndex, here 5, which is the 100 ms step.
     */
    public int maxSpeedIndex = playDelays.length - 1;
    /**
     * Starts at 6 / 2 = 3, which is 500 ms per step; the fast and slow buttons move it within
     * 0..maxSpeedIndex.
     */
    public int speedIndex = playDelays.length / 2;
    /**
     * mapReady is set in onMapReady and cancelled by setSkipMapLoaded. Every exit of TrackLoader
     * sets loadDone on the UI thread, and onDestroy checks it before releasing lists.
     */
    public boolean playing = false, mapReady = false, cancelled = false, loadDone = false;
    /**
     * folderPath and fileName are derived by the loader from the start time; the share and export
     * buttons rebuild the same GPX path from them.
     */
    public String startAddress, endAddress, folderPath, fileName, trackName;
    /**
     * Both are created in the loader's UI step only when the track was drawn, and stay null
     * otherwise.
     */
    public Handler playHandler;
    public Runnable playRunnable;
    public GoogleMap googleMap;
    /**
     * Covers every parsed point; used by the first camera move and by the fit-screen button.
     */
    public LatLngBounds trackBounds;
    public TrackBean trackBean;
    public List<GpxHandler.GpxPoint> trackPoints;
    public List<LatLng> latLngs;
    public Polyline routeLine, routeOutline;

    /**
     * Loaded in onMapReady before the loader starts, then recycled in onDestroy.
     */
    public Bitmap startMarkerIcon, endMarkerIcon, arrowIcon;
    public int pointCount;
    /**
     * Extremes kept in the stored units; speed is multiplied by speedFactor and 3.6, and altitude
     * by altitudeFactor, only when shown.
     */
    public float minSpeed = 0, maxSpeed = 0, minAltitude = 0, maxAltitude = 0;
    /**
     * Derived from the start icon in onMapReady: half its width on each side and its full height
     * on top. This lets a pin at the edge of the fitted bounds stay inside the visible map.
     */
    public int markerPaddingLeft, markerPaddingTop, markerPaddingRight, markerPaddingBottom;

    /**
     * The datasets are built on the loader thread, then styled and attached to the chart in the
     * loader's UI step.
     */
    public LineChart chart;
    public LineDataSet speedDataSet, altitudeDataSet;

    /**
     * Reads the track row and its GPX file off the main thread. Every exit, on success or failure,
     * posts a UI task that hides the progress bar and sets loadDone, so isLoadFinished becomes true
     * in all cases.
     */
    public class TrackLoader extends Thread {
        // Taken on the UI thread when the load starts: getActivity() is null once the user has
        // left, and the load still ends through this activity.
        public final FragmentActivity activity = getActivity();

        /**
         * Runs on the worker thread. UI changes go through activity.runOnUiThread, and the heavy
         * work (database, file, parsing, min/max scan) stays off the main thread.
         */
        @Override
        public void run() {
            // The progress bar is a view, so it is shown through the UI thread before any slow
            // work begins.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // The database is opened for one query and closed right after under the same TAG.
            TrackDatabase database = TrackDatabase.getInstance();
            TrackDao trackDao = new TrackDao();
            trackBean = trackDao.getTrack(database.openDatabase(TAG), "" + trackId);
            database.closeDatabase(TAG);
            // No row for trackId ends the load quietly: the bar is hidden and loadDone set, with
            // no message.
            if (trackBean == null) {
                AppUtil.log(TAG, "trackBean == null");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                    }
                });
                return;
            }
            // startTime is expected to begin with a year in characters 0-3 and a month in
            // characters 5-6. For "YYYY-MM-DD hh:mm:ss" the folder ends in "YYYY/MM/".
            trackName = trackBean.title;
            String startTime = trackBean.startTime;
            String year = startTime.substring(0, 4);
            String month = startTime.substring(5, 7);
            folderPath = activity.getString(R.string.app_folder) + File.separator + activity.getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;
            // Spaces become underscores and colons become hyphens, so "YYYY-MM-DD hh:mm:ss" maps
            // to "YYYY-MM-DD_hh-mm-ss.gpx".
            fileName = startTime.replace(" ", "_").replace(":", "-") + ".gpx";

            // The full path is checked before opening, and it is quoted in each error toast so the
            // user can see where the file was looked for.
            String path = CheckUtils.getStorageRoot(activity) + folderPath + fileName;
            if (!CheckUtils.exists(path)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                        ToastUtil.showToast(activity, "File is not exist!\n File path:" + path, Toast.LENGTH_LONG);
                    }
                });
                return;
            }

            // Opening is done in its own try so an IO failure gets its own message, separate from
            // parse errors.
            FileInputStream inputStream;
            SAXParserFactory spf;
            SAXParser sp;
            System.out.println("read from xml");
            try {
                inputStream = CheckUtils.openFile(CheckUtils.getStorageRoot(activity) + folderPath + fileName);
            } catch (final IOException e) {
                e.printStackTrace();
                System.out.println("read from xml error");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                        ToastUtil.showToast(activity, "IO error, read from xml:" + e.getMessage()
                                + "\n File path:" + path, Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            // Parsing fills gpxHandler.points and gpxHandler.latLngs. On a parse error, closing
            // the stream is still attempted and any close error is dropped before the failure is
            // reported.
            try {
                spf = SAXParserFactory.newInstance();
                sp = spf.newSAXParser();
                sp.parse(inputStream, gpxHandler);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                        ToastUtil.showToast(activity, "saxParser.parse error:" + e.getMessage()
                                + "\n File path:" + path, Toast.LENGTH_LONG);
                    }
                });
                return;
            }

            // The handler's oldData flag ends the load without drawing and reports how many
            // coordinates were read.
            if (gpxHandler.oldData) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                        ToastUtil.showToast(activity, "Old data!\n File path:" + path + "\n points = " + gpxHandler.latLngs.size(), Toast.LENGTH_LONG);
                    }
                });
                return;
            }

            // Prepare data before go to UI thread
            trackPoints = gpxHandler.points;
            // From here on, trackPoints and latLngs refer to the handler's own lists and are
            // indexed together up to pointCount - 1.
            pointCount = trackPoints.size();
            latLngs = gpxHandler.latLngs;
            // Every later step reads index 0 and pointCount - 1, so an empty track must stop here.
            if (pointCount == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadDone = true;
                        ToastUtil.showToast(activity, "No Points", Toast.LENGTH_SHORT);
                    }
                });
                return;
            }
            // A row whose start and end coordinates are all zero gets them from the first and last
            // parsed points. The update goes to the database and to the matching cached entry in
            // appConfig.tracks, so views that read the cache see the same values.
            if (pointCount > 0 && trackBean.startLat == 0 && trackBean.startLng == 0 && trackBean.endLat == 0 && trackBean.endLng == 0) {
                SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TAG);
                ContentValues contentValues = new ContentValues();
                contentValues.put("start_lantitude", latLngs.get(0).latitude);
                contentValues.put("start_longitude", latLngs.get(0).longitude);
                contentValues.put("end_lantitude", latLngs.get(pointCount - 1).latitude);
                contentValues.put("end_longitude", latLngs.get(pointCount - 1).longitude);
                trackDao.updateTrack(db, trackId + "", contentValues);
                TrackDatabase.getInstance().closeDatabase(TAG);
                // The cache loop stops at the first entry whose id equals trackId; with no match,
                // only the database row changes.
                List<TrackBean> list = appConfig.tracks;
                for (int j = 0; j < list.size(); j++) {
                    if (trackId == list.get(j).id) {
                        list.get(j).startLat = latLngs.get(0).latitude;
                        list.get(j).startLng = latLngs.get(0).longitude;
                        list.get(j).endLat = latLngs.get(pointCount - 1).latitude;
                        list.get(j).endLng = latLngs.get(pointCount - 1).longitude;
                        break;
                    }
                }
            }
            // Bounds are seeded with the first point and widened by every later point in the loop
            // below, so build() always has at least one point.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(latLngs.get(0));
            // Extremes start from point 0, which lets the loop begin at index 1.
            maxSpeed = minSpeed = trackPoints.get(0).speed;
            maxAltitude = minAltitude = trackPoints.get(0).altitude;
            List<Entry> speedEntries = new ArrayList<>(), altitudeEntries = new ArrayList<>();
            // The chart's x value is the point index, so a highlight's x converts straight back to
            // a list index in playback and in the chart tap handler.
            speedEntries.add(new Entry(0f, (trackPoints.get(0).speed * appConfig.speedFactor) * 3.6f));
            altitudeEntries.add(new Entry(0f, trackPoints.get(0).altitude * appConfig.altitudeFactor));
            for (int j = 1; j < pointCount; j++) {
                if (maxSpeed < trackPoints.get(j).speed)
                    maxSpeed = trackPoints.get(j).speed;
                if (minSpeed > trackPoints.get(j).speed)
                    minSpeed = trackPoints.get(j).speed;
                if (maxAltitude < trackPoints.get(j).altitude)
                    maxAltitude = trackPoints.get(j).altitude;
                if (minAltitude > trackPoints.get(j).altitude)
                    minAltitude = trackPoints.get(j).altitude;
                boundsBuilder.include(latLngs.get(j));
                speedEntries.add(new Entry(j, (trackPoints.get(j).speed * appConfig.speedFactor) * 3.6f));
                altitudeEntries.add(new Entry(j, trackPoints.get(j).altitude * appConfig.altitudeFactor));
            }
            // Each dataset label carries its displayed range. For example, a raw speed range of
            // 1.5 to 12.25 with speedFactor 1 gives "[5.40~44.10]" after the 3.6 multiplier.
            decimalFormat.applyPattern("0.00");
            speedDataSet = new LineDataSet(speedEntries, activity.getString(R.string.current_speed)
                    + "(" + appConfig.speedUnit + ")[" + decimalFormat.format(AppUtil.round(minSpeed * appConfig.speedFactor * 3.6f, 2))
                    + "~" + decimalFormat.format(AppUtil.round(maxSpeed * appConfig.speedFactor * 3.6f, 2)) + "]");
            altitudeDataSet = new LineDataSet(altitudeEntries, activity.getString(R.string.current_altitude)
                    + "(" + appConfig.altitudeUnit + ")[" + decimalFormat.format(AppUtil.round(minAltitude * appConfig.altitudeFactor, 2))
                    + "~" + decimalFormat.format(AppUtil.round(maxAltitude * appConfig.altitudeFactor, 2)) + "]");
            // Bounds and both formatted times are computed here so the UI step only draws.
            trackBounds = boundsBuilder.build();
            // The formatted times of the first and last points become the snippets of the start
            // and end markers.
            startAddress = AddressUtils.formatTime(activity, trackPoints.get(0).time);
            endAddress = AddressUtils.formatTime(activity, trackPoints.get(pointCount - 1).time);

            // All drawing happens in this posted task, because map, marker and chart calls need
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread. Once the fragment went away while loading
                    // (isAdded() is false), or with no map, nothing is drawn, but the progress bar
                    // is still hidden and loadDone is still set.
                    if (isAdded()) {
                        // The point count is captured as a final so playRunnable can test the end
                        // of the track.
                        final int size = latLngs.size();
                        if (size > 0 && googleMap != null) {
                            playPauseButton.setVisibility(View.VISIBLE);
                            menuButton.setVisibility(View.VISIBLE);
                            LatLng startLatLng = latLngs.get(0);
                            LatLng endLatLng = latLngs.get(size - 1);
                            // The arrow first faces from point 0 toward point 1; a single-point
                            // track keeps rotation 0.
                            float rotation = 0;
                            if (size > 1) {
                                rotation = (float) SphericalUtil.computeHeading(latLngs.get(0), latLngs.get(1));
                            }
                            // A flat marker anchored at its centre turns with the map and spins
                            // about the point, so the rotation shows the direction of travel.
                            currentMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(latLngs.get(0))
                                    .flat(true)
                                    .anchor(0.5f, 0.5f)
                                    .rotation(rotation)
                                    .icon(BitmapDescriptorFactory.fromBitmap(arrowIcon)));
                            // The title holds the point index as text. The info window parses it
                            // back, and showPoint rewrites it at every step.
                            currentMarker.setTitle("0");
                            startMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(startLatLng)
                                    .title(getString(R.string.startPoint))
                                    .snippet(startAddress)
                                    .icon(BitmapDescriptorFactory.fromBitmap(startMarkerIcon)));
                            endMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(endLatLng)
                                    .title(getString(R.string.endPoint))
                                    .snippet(endAddress)
                                    .icon(BitmapDescriptorFactory.fromBitmap(endMarkerIcon)));
                            // Padding 0 here, because the map padding set in onMapReady already
                            // keeps the markers inside the view.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(trackBounds, 0));
                            // Two lines over the same points: a 6 px black line at z 0 under a 4
                            // px blue line at z 1, which gives the route a dark border.
                            routeLine = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(latLngs)
                                    .width(6)
                                    .color(Color.BLACK)
                                    .geodesic(true)
                                    .zIndex(0f));
                            // The higher zIndex keeps this narrower line drawn above the black
                            // one.
                            routeOutline = googleMap.addPolyline(new PolylineOptions()
                                    .addAll(latLngs)
                                    .width(4)
                                    .color(0xFF00B3FD)
                                    .geodesic(true)
                                    .zIndex(1));

                            // Axis labels come from trackPoints through LabelListFormatter.
                            // Granularity 1 keeps the labels on whole indices, which match the
                            // points.
                            XAxis xAxis = chart.getXAxis();
                            xAxis.enableGridDashedLine(10f, 10f, 0.f);
                            xAxis.setValueFormatter(new LabelListFormatter(trackPoints));
                            xAxis.setGranularity(1);
                            YAxis leftAxis = chart.getAxisLeft();
                            leftAxis.setTextColor(Color.RED);
                            // The speed axis runs from 0 to the largest displayed speed, but never
                            // less than 10. For example, a raw max of 2 gives 7.2, so the axis
                            // spans 0..10.
                            float leftMaximum = (maxSpeed * appConfig.speedFactor) * 3.6f;
                            if (leftMaximum < 10)
                                leftAxis.setAxisMaximum(10);
                            else leftAxis.setAxisMaximum(leftMaximum);
                            leftAxis.setAxisMinimum(0);
                            leftAxis.enableGridDashedLine(10f, 10f, 0f);
                            leftAxis.setDrawZeroLine(false);
                            YAxis rightAxis = chart.getAxisRight();
                            rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                            // A flat altitude track would have a zero-height axis, so it is
                            // widened by 5 on each side. For example, 100 with factor 1 gives
                            // 95..105.
                            if (maxAltitude == minAltitude) {
                                rightAxis.setAxisMaximum(maxAltitude * appConfig.altitudeFactor + 5f);
                                rightAxis.setAxisMinimum(minAltitude * appConfig.altitudeFactor - 5f);
                            } else {
                                rightAxis.setAxisMaximum(maxAltitude * appConfig.altitudeFactor);
                                rightAxis.setAxisMinimum(minAltitude * appConfig.altitudeFactor);
                            }
                            rightAxis.setDrawGridLines(false);
                            rightAxis.setDrawZeroLine(false);

                            speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                            speedDataSet.setColor(Color.RED);
                            speedDataSet.setDrawCircles(false);
                            speedDataSet.setLineWidth(1f);
                            speedDataSet.setValueTextSize(9f);
                            speedDataSet.setDrawFilled(false);
                            // The gradient fill is only set from Lollipop on; older versions draw
                            // the plain line.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                speedDataSet.setDrawFilled(true);
                                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_mpchart_fade_red);
                                speedDataSet.setFillDrawable(drawable);
                            }

                            // Altitude is plotted against the right axis as a dashed line, so both
                            // series share one x range.
                            altitudeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            altitudeDataSet.enableDashedLine(10f, 5f, 0f);
                            altitudeDataSet.setDrawValues(false);
                            altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                            altitudeDataSet.setDrawCircles(false);
                            altitudeDataSet.setLineWidth(1f);
                            altitudeDataSet.setValueTextSize(9f);
                            altitudeDataSet.setDrawFilled(false);
                            altitudeDataSet.setFormLineWidth(1f);

                            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(speedDataSet);
                            dataSets.add(altitudeDataSet);
                            LineData data = new LineData(dataSets);
                            data.setDrawValues(false);
                            chart.setData(data);
                            chart.setDescription(null);
                            chart.setScaleYEnabled(false);
                            // Few points: draw without animation
                            if (pointCount < 10)
                                chart.invalidate();
                            else
                                chart.animateX(2000);
                            // The Handler is created in this UI-thread task, so playback steps run
                            // on the main looper.
                            playHandler = new Handler();
                            // Each step shows playIndex, advances it and reposts itself with the
                            // delay current at that moment, so speed changes apply from the next
                            // step. With 3 points, indices 0, 1 and 2 are shown; the next run sees
                            // 3 >= 3, resets to 0 and stops.
                            playRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (playIndex >= size) {
                                        playIndex = 0;
                                        stopPlayback();
                                        return;
                                    }
                                    // Highlights the speed dataset (index 0) at this x with no
                                    // stack index. false keeps the chart from calling
                                    // onValueSelected, which would move the marker a second time.
                                    chart.highlightValue(new Highlight(playIndex, 0, -1), false);
                                    showPoint(RouteMapFragment2.this, playIndex);
                                    playIndex++;
                                    playHandler.postDelayed(this, playDelays[speedIndex]);
                                }
                            };
                        } else {
                            // Reached when the fragment is attached but there are no points or no
                            // map.
                            ToastUtil.showToast(getContext(), "No Points", Toast.LENGTH_SHORT);
                        }
                    }
                    // Runs whether or not anything was drawn, so the host always sees loading end.
                    progressBar.setVisibility(View.GONE);
                    loadDone = true;
                }
            });
        }
    }

    /**
     * Supplies the contents only for the moving arrow marker. For the start and end markers it
     * returns null, so the map uses its default window with title and snippet.
     */
    public class RouteInfoWindow implements GoogleMap.InfoWindowAdapter {
        public View infoView;
        public TextView titleView, durationView, speedView, altitudeView, distanceView, latitudeView, longitudeView;
        public ImageView vehicleImage;

        public RouteInfoWindow() {
            // One view is inflated once and refilled on every call, so all field views are looked
            // up here.
            infoView = getLayoutInflater().inflate(R.layout.infowindow_current_point_google, null);
            titleView = infoView.findViewById(R.id.title);
            durationView = infoView.findViewById(R.id.content_duration);
            speedView = infoView.findViewById(R.id.content_speed);
            altitudeView = infoView.findViewById(R.id.content_altitude);
            distanceView = infoView.findViewById(R.id.content_distance);
            latitudeView = infoView.findViewById(R.id.content_lat);
            longitudeView = infoView.findViewById(R.id.content_lng);
            vehicleImage = infoView.findViewById(R.id.vehicle_image);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame around the view from
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // 设置车辆图标
            final Context context = getContext();
            // The vehicle icon comes from the loaded track row.
            vehicleImage.setImageResource(AppUtil.getVehicleIcon(trackBean.vehicle));
            if (marker.equals(currentMarker)) {
                // The index comes from the title that the loader or showPoint stored on
                // currentMarker.
                int index = Integer.parseInt(marker.getTitle());
                GpxHandler.GpxPoint mTrackPoint = trackPoints.get(index);
                durationView.setText(mTrackPoint.duration);
                // Two decimals for speed and altitude, three for distance, six for coordinates;
                // each pattern is applied just before its fields.
                decimalFormat.applyPattern("0.00");
                speedView.setText(decimalFormat.format(AppUtil.round(mTrackPoint.speed * appConfig.speedFactor * 3.6f, 2)) + appConfig.speedUnit);
                altitudeView.setText(decimalFormat.format(AppUtil.round(mTrackPoint.altitude * appConfig.altitudeFactor, 2)) + appConfig.altitudeUnit);
                decimalFormat.applyPattern("0.000");
                // Distance is scaled by 0.001 and distanceFactor. For example, 1234.5 with factor
                // 1 becomes 1.2345 before rounding to three places.
                distanceView.setText(decimalFormat.format(AppUtil.round(mTrackPoint.distance * appConfig.distanceFactor * 0.001f, 3)) + appConfig.distanceUnit);
                decimalFormat.applyPattern("0.000000");
                latitudeView.setText(":" + decimalFormat.format(latLngs.get(index).latitude) + "\u00b0");
                longitudeView.setText(":" + decimalFormat.format(latLngs.get(index).longitude) + "\u00b0");
                // The title shows a 1-based position, so index 0 of 250 points reads "[1/250]",
                // followed by the point's formatted time.
                titleView.setText("[" + (index + 1) + "/" + pointCount + "][" + AddressUtils.formatTime(context, mTrackPoint.time) + "]");
            } else {
                return null;
            }
            return infoView;
        }
    }

    /**
     * Moves the arrow to the point at index, turns it toward the next point, stores the index in
     * its title and opens its info window. The camera is then centred on the point, even when
     * there is no arrow marker.
     */
    public static void showPoint(RouteMapFragment2 googleMapRouteFragment, int index) {
        int size = googleMapRouteFragment.latLngs.size();
        LatLng latLng = googleMapRouteFragment.latLngs.get(index);
        if (googleMapRouteFragment.currentMarker != null) {
            // Interior points take the heading toward the next point.
            if (index < size - 1 && index >= 0) {
                LatLng targetLatlng = googleMapRouteFragment.latLngs.get(index + 1);
                double heading;
                // A heading between two equal positions carries no direction, so the arrow instead
                // uses the nearest earlier point that differs, looking back toward the current
                // point.
                if (latLng.latitude == targetLatlng.latitude && latLng.longitude == targetLatlng.longitude) {
                    LatLng tempPoint = latLng;
                    // The walk stops at the first earlier point with another position. If none
                    // differs, including at index 0, tempPoint ends equal to the current point.
                    for (int j = index - 1; j >= 0; j--) {
                        tempPoint = googleMapRouteFragment.latLngs.get(j);
                        if (latLng.latitude != tempPoint.latitude || latLng.longitude != tempPoint.longitude) {
                            break;
                        }
                    }
                    heading = SphericalUtil.computeHeading(tempPoint, latLng);
                } else {
                    heading = SphericalUtil.computeHeading(latLng, targetLatlng);
                }
                float hFloat = (float) heading;
                googleMapRouteFragment.currentMarker.setRotation(hFloat);
            } else if (index == size - 1 && size > 1) {
                LatLng tempPoint = googleMapRouteFragment.latLngs.get(index - 1);
                if (latLng.latitude == tempPoint.latitude && latLng.longitude == tempPoint.longitude) {
                    for (int j = index - 2; j >= 0; j--) {
                        tempPoint = googleMapRouteFragment.latLngs.get(j);
                        if (latLng.latitude != tempPoint.latitude || latLng.longitude != tempPoint.longitude) {
                            break;
                        }
                    }
                }
                float hFloat = (float) SphericalUtil.computeHeading(tempPoint, latLng);
                googleMapRouteFragment.currentMarker.setRotation(hFloat);
            }
            googleMapRouteFragment.currentMarker.setPosition(latLng);
            // The title must be updated before showInfoWindow, because the info window reads the
            // index from it.
            googleMapRouteFragment.currentMarker.setTitle("" + index);
            googleMapRouteFragment.currentMarker.showInfoWindow();
        }
        // moveCamera jumps without animation, so fast playback steps do not queue camera
        // animations.
        googleMapRouteFragment.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Builds a share link around the given share id and offers it as plain text through a chooser.
     * A map provider value of 0 selects the first page, and any other value selects the second.
     */
    public static void shareUrl(RouteMapFragment2 googleMapRouteFragment, String path) {
        int mapType = ToastUtil.getMapProvider(googleMapRouteFragment.getContext());
        String shareUrl;
        if (mapType == 0) {
            shareUrl = "http://www.trackviewer.example/gpxgooglemap_v2.jsp?gpx=" + path + "&share=share";
        } else {
            shareUrl = "http://www.trackviewer.example/gpxbaidumap_v2.jsp?gpx=" + path + "&share=share";
        }
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        textIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(textIntent, googleMapRouteFragment.getString(R.string.share));
        googleMapRouteFragment.startActivity(chooser);
    }

    @Override
    public boolean isMapLoaded() {
        // Set only in onMapReady, and only when the map was not skipped.
        return mapReady;
    }

    @Override
    public boolean isLoadFinished() {
        // Set by whichever loader exit ran.
        return loadDone;
    }

    @Override
    public void setSkipMapLoaded(boolean cancelled) {
        // Must be called before the map arrives; onMapReady checks it first.
        this.cancelled = cancelled;
    }

    /**
     * Sets the chart height from the screen sides: 10% of the long side plus a fifth of the short
     * side in portrait, or a tenth in landscape. For 1080 × 2340 that is 234 + 216 = 450 px in
     * portrait and 234 + 108 = 342 px in landscape.
     */
    public final void adjustLayout(int orientation) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // shortSide / 5 is integer division, done before the float addition.
            constraintSet.constrainHeight(R.id.chart, (int) (longSide * 0.1f + shortSide / 5));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSet.constrainHeight(R.id.chart, (int) (longSide * 0.1f + shortSide / 10));
        }
        constraintSet.applyTo(rootLayout);

        // Each call also adds an AdjustLayoutListener with this fragment and its root view. Before
        // onCreateView returns, getView() is null, so none is added on the first call.
        View v = getView();
        if (v != null) {
            v.getViewTreeObserver().addOnGlobalLayoutListener(new AdjustLayoutListener(this, v));
        }
    }

    /**
     * Ends playback: clears the flag, restores the play icon, fades out the speed buttons and
     * removes the pending step. It relies on playHandler, which the loader creates when it draws
     * the track, before the play button becomes visible.
     */
    public final void stopPlayback() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_route);
        Animation fastButtonFadingOut = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_out);
        fastButtonFadingOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is hidden only when the fade ends, so it stays on screen while
                // fading.
                fastButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fastButton.startAnimation(fastButtonFadingOut);
        Animation slowButtonFadingOut = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_out);
        slowButtonFadingOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slowButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slowButton.startAnimation(slowButtonFadingOut);
        // Removing the callback stops the repost chain, so no later step runs.
        playHandler.removeCallbacks(playRunnable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtil.log(TAG, "onActivityCreated");
        // The map is requested asynchronously from the child map fragment. Everything else,
        // including the track load, waits for onMapReady.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map_fragment));
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the resources and passed to the same layout step used at
        // creation.
        int orientation = getResources().getConfiguration().orientation;
        adjustLayout(orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt gives 0 when the key is missing, so arguments without "track_id" set
            // trackId to 0.
            trackId = getArguments().getInt("track_id");
        }
        // Supplies the unit factors, unit names and cached track list used across this fragment.
        appConfig = App.instance.getAppConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map_route, container, false);
        chart = view.findViewById(R.id.chart);
        // Shown until the loader attaches data.
        chart.setNoDataText(getString(R.string.loading));
        // A tap on the chart moves the arrow to that point and sets playIndex, so playback resumes
        // from the tapped point.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (googleMap.getUiSettings().isMapToolbarEnabled())
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                // x is the point index, because the loader used each index as the x value.
                int index = (int) h.getX();
                showPoint(RouteMapFragment2.this, index);
                playIndex = index;
                // false avoids calling this listener again for the highlight it just set.
                chart.highlightValue(h, false);
                System.out.println("h.getDataSetIndex() = " + h.getDataSetIndex());
                System.out.println("h.getStackIndex() = " + h.getStackIndex());
                System.out.println("h.getX() = " + h.getX());
            }

            @Override
            public void onNothingSelected() {
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        rootLayout = view.findViewById(R.id.constraintLayout);
        fitScreenButton = view.findViewById(R.id.fit_screen);
        // The four menu buttons start invisible and appear only when the menu opens.
        fitScreenButton.setVisibility(View.INVISIBLE);
        fitScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick(view.getId()))
                    return;
                // Same camera move as the loader's first fit.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(trackBounds, 0));
            }
        });
        mapLayerButton = view.findViewById(R.id.map_layer);
        mapLayerButton.setVisibility(View.INVISIBLE);
        mapLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick(view.getId()))
                    return;
                // The selected label is matched against the localized names, so the array items
                // must equal those strings. An item that matches none leaves the map type
                // unchanged.
                final String[] layers = getResources().getStringArray(R.array.layers_array_google_map);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(layers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        String selectedText = layers[index];
                        if (googleMap != null) {
                            if (selectedText.equals(getString(R.string.normal))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            } else if (selectedText.equals(getString(R.string.hybrid))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            } else if (selectedText.equals(getString(R.string.satellite))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            } else if (selectedText.equals(getString(R.string.terrain))) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });

        shareButton = view.findViewById(R.id.track_share);
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick(view.getId()))
                    return;
                // A share id already stored for the track is used directly. Otherwise, the GPX
                // file is uploaded and the returned id is stored, so later shares skip the upload.
                TrackDao trackDao = new TrackDao();
                TrackDatabase database = TrackDatabase.getInstance();
                String shareUuid = trackDao.getShareUuid(database.openDatabase(TAG), trackId + "");
                database.closeDatabase(TAG);
                if (shareUuid != null) {
                    System.out.println("shareUuid == " + shareUuid);
                    shareUrl(RouteMapFragment2.this, shareUuid);
                } else {
                    System.out.println("shareUuid == null");
                    // The same GPX path the loader built from folderPath and fileName.
                    String path = CheckUtils.getStorageRoot(getContext()) + folderPath + fileName;
                    HashMap<String, Object> params = new HashMap<>();
                    File file = new File(path);
                    params.put("fileTypes", file.getName());
                    params.put("method", "upload");
                    params.put("gpxfile", file);
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Uploads the GPX file in a multipart request and shows progress in a dialog
                    // that cannot be cancelled; both callbacks dismiss it.
                    ApiClient.getInstance(getContext()).uploadMultipart("SaveUploadFileForShare", params, new ApiClient.ProgressCallback<Object>() {
                        @Override
                        public void onProgress(long total, long current) {
                            System.out.println(current + "/" + total);
                            // Fraction as a float before scaling: 512 of 2048 gives 0.25, which
                            // shows as 25.
                            float percent = (float) current / total;
                            progressDialog.setProgress((int) (percent * 100));
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            System.out.println("onReqFailed");
                            ToastUtil.showToastRes(getContext(), R.string.upload_failed, Toast.LENGTH_SHORT);
                            String action = "share_to_upload", msg = "failed";
                            ToastUtil.logEvent(action, msg, getContext());
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            System.out.println("onReqSuccess");
                            ToastUtil.showToastRes(getContext(), R.string.upload_successful, Toast.LENGTH_SHORT);
                            String action = "share_to_upload", msg = "successful";
                            ToastUtil.logEvent(action, msg, getContext());
                            // The response is read as the new share id, stored for this track,
                            // then shared.
                            String uuid = (String) response;
                            System.out.println(uuid);
                            TrackDatabase database = TrackDatabase.getInstance();
                            trackDao.saveShareUuid(database.openDatabase(TAG), trackId + "", uuid);
                            database.closeDatabase(TAG);
                            progressDialog.dismiss();
                            shareUrl(RouteMapFragment2.this, uuid);
                        }
                    });
                }
            }
        });
        saveExcelButton = view.findViewById(R.id.save_excel);
        saveExcelButton.setVisibility(View.INVISIBLE);
        saveExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (ClickGuard.isFastClick(view2.getId()))
                    return;
                // The spinner cannot be dismissed by the user and stays until the export thread
                // posts its result.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Excel......");
                progressDialog.setCancelable(false);// 设置对话框的可触消性。true 可触，false不可触
                progressDialog.show();
                // The export runs on its own thread. result holds the written file's path on
                // success or the error text on failure, and either is shown as a toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExcelWriter excelWriter = new ExcelWriter();
                        boolean ret = false;
                        String result;
                        try {
                            ExcelConfig excelConfig = new ExcelConfig();
                            excelConfig.distanceFactor = appConfig.distanceFactor;
                            excelConfig.speedFactor = appConfig.speedFactor;
                            excelConfig.altitudeFactor = appConfig.altitudeFactor;
                            excelConfig.distanceUnit = appConfig.distanceUnit;
                            excelConfig.speedUnit = appConfig.speedUnit;
                            excelConfig.altitudeUnit = appConfig.altitudeUnit;
                            result = excelWriter.write(getContext(), trackPoints, latLngs, excelConfig, fileName);
                            ret = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = "Error:" + e.toString();
                        }
                        final String finalResult = result;
                        final boolean finalRet = ret;
                        // The dialog, the toast and the share intent need the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showToast(getContext(), finalResult, Toast.LENGTH_LONG);
                                if (finalRet) {
                                    // On success, result is the exported file's path.
                                    File file = new File(finalResult);
                                    String title = trackName;
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                                    // The share text lists the start time, the distance converted
                                    // to the chosen unit, and the duration.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.start_time) + ":" + AddressUtils.formatTime(getContext(), trackBean.startTime) + "\n"
                                            + getString(R.string.label_distance) + ":"
                                            + trackBean.distance * appConfig.distanceFactor + " " + appConfig.distanceUnit + "\n"
                                            + getString(R.string.label_duration) + ":" + trackBean.duration + "\n\n"
                                            + "http://trackviewer.example/" + '\n'
                                            + "https://www.facebook.com/example.page");
                                    Uri fileUri;
                                    // From Android N on, the file is passed as a content URI from
                                    // FileProvider with read permission granted. The authority
                                    // string must match the provider declared for the app; older
                                    // versions pass a file URI.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        fileUri = FileProvider.getUriForFile(getContext(),
                                                "luo.speedometergpspro.huawei.provider", file);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        fileUri = Uri.fromFile(file);
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);// Uri.fromFile(file) USES THE FILE STORAGE, FILEPROVIDER USES CONTENT PROVIDER
                                    // The MIME type follows the exported file's extension, with a
                                    // generic binary type for any other.
                                    if (file.getName().endsWith(".gz")) {
                                        shareIntent.setType("application/x-gzip");
                                    } else if (file.getName().endsWith(".txt")) {
                                        shareIntent.setType("text/plain");
                                    } else {
                                        shareIntent.setType("application/octet-stream");
                                    }
                                    startActivity(shareIntent);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        menuButton = view.findViewById(R.id.menu);
        menuButton.setVisibility(View.INVISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing plays four slide-down animations, each hiding its button at the end.
                // Opening makes each button visible at the start of its slide-up. menuOpen records
                // which one runs next.
                if (menuOpen) {
                    Animation down_1 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_1);
                    down_1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shareButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    shareButton.startAnimation(down_1);
                    Animation down_2 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_2);
                    down_2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            saveExcelButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    saveExcelButton.startAnimation(down_2);
                    Animation down_3 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_3);
                    down_3.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mapLayerButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mapLayerButton.startAnimation(down_3);
                    Animation down_4 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_4);
                    down_4.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fitScreenButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fitScreenButton.startAnimation(down_4);
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_hide);
                    // fillAfter keeps the menu icon at the end angle of its rotation.
                    rotate.setFillAfter(true);
                    menuButton.setAnimation(rotate);
                    menuOpen = false;
                } else {
                    Animation up_1 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_1);
                    up_1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            shareButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    shareButton.startAnimation(up_1);
                    Animation up_2 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_2);
                    up_2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            saveExcelButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    saveExcelButton.startAnimation(up_2);
                    Animation up_3 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_3);
                    up_3.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mapLayerButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mapLayerButton.startAnimation(up_3);
                    Animation up_4 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_4);
                    up_4.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            fitScreenButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fitScreenButton.startAnimation(up_4);
                    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_show);
                    rotate.setFillAfter(true);
                    menuButton.setAnimation(rotate);
                    menuOpen = true;
                }
            }
        });

        // The play controls stay invisible until the loader draws the track.
        playPauseButton = view.findViewById(R.id.play_pause);
        fastButton = view.findViewById(R.id.play_fast);
        slowButton = view.findViewById(R.id.play_slow);
        playPauseButton.setVisibility(View.INVISIBLE);
        fastButton.setVisibility(View.INVISIBLE);
        slowButton.setVisibility(View.INVISIBLE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map toolbar is turned off during playback, in the same way as in
                // onMarkerClick.
                if (googleMap.getUiSettings().isMapToolbarEnabled())
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                if (!playing) {
                    playing = true;
                    // The camera goes to playIndex, limited to the last index. For example, 100
                    // points with playIndex 120 target index 99.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLngs.get(playIndex > pointCount - 1 ? pointCount - 1 : playIndex)));
                    playPauseButton.setImageResource(R.drawable.ic_pause_route);
                    Animation fastButtonFader = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_in);
                    fastButtonFader.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            fastButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fastButton.startAnimation(fastButtonFader);
                    Animation slowButtonFader = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_in);
                    slowButtonFader.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            slowButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    slowButton.startAnimation(slowButtonFader);
                    // Shows the current delay in seconds, for example 500 ms as "0.5s".
                    ToastUtil.showToast(getContext(), (playDelays[speedIndex] * 0.001f) + "s", Toast.LENGTH_SHORT);
                    // The first step waits 1000 ms whatever the chosen speed; later steps use
                    // playDelays.
                    playHandler.postDelayed(playRunnable, 1000);
                } else {
                    stopPlayback();
                }
            }
        });
        fastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to a shorter delay and stops at maxSpeedIndex, so pressing at index 5
                // stays at 100 ms.
                speedIndex++;
                speedIndex = speedIndex > maxSpeedIndex ? maxSpeedIndex : speedIndex;
                ToastUtil.showToast(getContext(), AppUtil.round((playDelays[speedIndex] * 0.001f), 1) + "s", Toast.LENGTH_SHORT);
            }
        });
        slowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to a longer delay and stops at 0, the 2000 ms step.
                speedIndex--;
                speedIndex = speedIndex < 0 ? 0 : speedIndex;
                ToastUtil.showToast(getContext(), AppUtil.round((playDelays[speedIndex] * 0.001f), 1) + "s", Toast.LENGTH_SHORT);
            }
        });


        // min and max are used because the order of width and height in the returned pair is not
        // relied on.
        int[] wh = AppUtil.getScreenSize(getActivity());
        shortSide = Math.min(wh[0], wh[1]);
        longSide = Math.max(wh[0], wh[1]);
        scale = shortSide / 1080f;
        // Sets the chart height once at creation; later changes come through
        // onConfigurationChanged.
        adjustLayout(getResources().getConfiguration().orientation);

        return view;
    }

    @Override
    public void onDestroy() {
        // The marker bitmaps loaded in onMapReady are freed here.
        AppUtil.recycleBitmap(startMarkerIcon);
        AppUtil.recycleBitmap(endMarkerIcon);
        AppUtil.recycleBitmap(arrowIcon);
        // Each polyline is removed from the map and its reference dropped.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (routeOutline != null) {
            routeOutline.remove();
            routeOutline = null;
        }
        // A load still running keeps its lists; they are released here once it has finished.
        if (loadDone && trackPoints != null) {
            trackPoints = null;
        }
        if (loadDone && latLngs != null) {
            latLngs = null;
        }
        // The handler's lists are emptied and released together. Its latLngs list is taken to
        // exist whenever points does.
        if (loadDone && gpxHandler != null) {
            List<GpxHandler.GpxPoint> trackPoints = gpxHandler.points;
            if (trackPoints != null) {
                trackPoints.clear();
                gpxHandler.points = null;
                List<LatLng> latLngs = gpxHandler.latLngs;
                latLngs.clear();
                gpxHandler.latLngs = null;
                System.gc();
            }
            gpxHandler = null;
        }
        // super.onDestroy runs after the fragment's own resources are released.
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // After setSkipMapLoaded(true), the map is left unused: mapReady stays false and no load
        // starts.
        if (cancelled) return;
        mapReady = true;
        this.googleMap = googleMap;
        // The map's visibility follows the stored setting, and onResume applies it again.
        int p = MapViewUtils.isMapVisible(getContext()) ? View.VISIBLE : View.INVISIBLE;
        MapViewUtils.setMapVisibility(getContext(), this.googleMap, p);

        startMarkerIcon = AppUtil.loadBitmap(getContext(), R.drawable.ic_location_a);
        endMarkerIcon = AppUtil.loadBitmap(getContext(), R.drawable.ic_location_b);
        arrowIcon = AppUtil.loadScaledBitmap(0.75f * scale, getResources(), R.drawable.red_arrow);
        // The map is padded by half the pin width on each side and its full height on top, with a
        // small bottom margin, so pins at the bounds edges stay visible.
        markerPaddingLeft = markerPaddingRight = startMarkerIcon.getWidth() / 2;
        markerPaddingTop = startMarkerIcon.getHeight();
        markerPaddingBottom = 3;
        this.googleMap.setPadding(markerPaddingLeft, markerPaddingTop, markerPaddingRight, markerPaddingBottom);
        // The adapter is set before any marker exists, so the arrow's info window uses it from the
        // first step.
        this.googleMap.setInfoWindowAdapter(new RouteInfoWindow());
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        // Started last, because the loader's UI step uses the icons, padding and googleMap set
        // above.
        new TrackLoader().start();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The map toolbar is off during playback and on otherwise.
        if (playing) {
            if (googleMap.getUiSettings().isMapToolbarEnabled())
                googleMap.getUiSettings().setMapToolbarEnabled(false);
        } else if (!googleMap.getUiSettings().isMapToolbarEnabled())
            googleMap.getUiSettings().setMapToolbarEnabled(true);

        // Start and end markers get a bounce. The anchor's y moves from 3 (drawn two icon heights
        // above the point) down to 1 (tip on the point) over 1500 ms.
        if (marker.equals(startMarker) || marker.equals(endMarker) || marker.equals(null)) {
            // This causes the marker to bounce into position when it is clicked.
            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final long duration = 1500;
            final Interpolator interpolator = new BounceInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // t is 1 minus the bounce progress, floored at 0, so the anchor y = 1 + 2t
                    // ends at exactly 1.
                    float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                    marker.setAnchor(0.5f, 1 + 2 * t);
                    if (t > 0.0) {
                        // A new frame is posted every 16 ms until t reaches 0.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }

        // Returning false keeps the map's default handling, which opens the info window and moves
        // the camera to the marker.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored visibility setting is applied again each time the fragment resumes.
        int p = MapViewUtils.isMapVisible(getContext()) ? View.VISIBLE : View.INVISIBLE;
        MapViewUtils.setMapVisibility(getContext(), googleMap, p);
    }

    @Override
    public void onStop() {
        // Playback stops when the fragment leaves the screen, so the handler stops posting steps.
        if (playing) {
            stopPlayback();
        }
        super.onStop();
    }
}
