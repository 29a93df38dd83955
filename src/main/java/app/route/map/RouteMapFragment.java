/*
 * Shows one recorded track from a GPX file on a Baidu map, with start and end markers, a dotted
 * red route line, a moving arrow marker, and a speed and altitude line chart below the map. When
 * the map reports it has loaded, onMapLoaded creates the bitmaps and info views and starts
 * RouteLoadThread. That thread reads the track row, parses the file, builds chart data, bounds and
 * polylines into fields, then posts one UI block that adds the overlays, sets up the chart and
 * creates the playback Handler and Runnable. Selecting a chart point, or each playback tick, calls
 * moveToPoint with a point index, which rotates and moves the arrow and fills the route info
 * window. The loadFinished flag is set on the UI thread at the end of every load path and decides
 * in onDestroy whether the shared point lists are released. A floating menu fits the route to the
 * screen, switches the map layer, shares a link after uploading the GPX file, and exports the
 * points through ExcelWriter.
 */
package app.route.map;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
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

import core.data.AppConfig;
import app.trackdetail.TrackBean;
import app.trackdetail.TrackDao;
import app.trackdetail.TrackDatabase;
import app.export.ExcelConfig;
import app.export.ExcelWriter;
import app.common.AppUtil;
import chart.LabelListFormatter;
import net.ApiClient;
import app.ui.state.MapStateHolder;
import app.ui.map.MapViewUtils;
import app.util.CheckUtils;
import app.util.CoordConverter;
import app.util.GpxHandler;
import app.common.AddressUtils;
import app.common.ClickGuard;
import shared.ui.ToastUtil;

/**
 * Implements MapStateHolder so outside code can read mapLoaded and loadFinished and set
 * skipMapLoaded. All fields are public, and the menu and play-button animation listener classes
 * are handed this fragment.
 */
public class RouteMapFragment extends Fragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, MapStateHolder {
    public static final String TAG = RouteMapFragment.class.getSimpleName();
    /**
     * Row id of the track in the track database, read from the "track_id" argument in onCreate; it
     * stays 1 when the fragment has no arguments.
     */
    public int trackId = 1;
    /**
     * Screen scale relative to a 1080-pixel short side, set in onCreateView. A 720-pixel side
     * gives 0.667, and the arrow bitmap is then loaded at 0.667 × 0.75 = 0.5 of its size.
     */
    public float scale = 1f;

    public MapView mapView = null;
    public BaiduMap baiduMap = null;

    public Marker startMarker;
    public Marker endMarker;
    public Marker movingMarker;

    public MarkerInfoView startInfoView = null;
    public MarkerInfoView endInfoView = null;
    public RouteInfoView routeInfoView = null;

    public InfoWindow infoWindow;

    /**
     * Texture shared by every route polyline; each 0 in a textureIndex list points at this single
     * entry of the texture list.
     */
    public BitmapDescriptor arrowDescriptor = BitmapDescriptorFactory.fromAsset("mapres/icon_road_blue_arrow.png");

    /**
     * Target of the SAX parse. Afterwards its points and latLngs lists become the fragment's
     * points and latLngs, so both hold the same list objects rather than copies.
     */
    public GpxHandler gpxHandler = new GpxHandler();
    /**
     * Filled by RouteLoadThread off the UI thread and read only in the UI block that the load
     * posts at its end.
     */
    public List<PolylineOptions> polylines = new ArrayList<>();
    /**
     * The code reads points and latLngs at the same index for one fix. For a one-point track
     * latLngs gets a copy of its first coordinate, so it then has two entries while points keeps
     * one.
     */
    public List<GpxHandler.GpxPoint> points;
    public List<LatLng> latLngs;
    /**
     * Size of points at load time. It is not changed when latLngs gets its duplicate, so it stays
     * 1 for a one-point track, and it is the total shown in the route window title.
     */
    public int pointCount;// 点位总数

    /**
     * Addresses of the first and last point, resolved through AddressUtils on the load thread and
     * shown in the start and end info windows.
     */
    public String startAddress;
    public String endAddress;

    /**
     * trackName is the track title, used as the subject of the exported file share. relativeDir
     * and fileName locate the GPX file under the storage root and are rebuilt on each load.
     */
    public String trackName;
    public String relativeDir;
    public String fileName;

    /**
     * Extremes of the raw point speed and altitude, before any unit factor. The load loop finds
     * them, and they feed the dataset labels and the chart axis limits.
     */
    public float minSpeed = 0f;
    public float maxSpeed = 0f;
    public float minAltitude = 0f;
    public float maxAltitude = 0f;
    /**
     * One formatter whose pattern is switched before each group of values (0.00, 0.000, 0.000000);
     * both the load thread and the UI thread use it.
     */
    public DecimalFormat decimalFormat = new DecimalFormat();

    public TrackBean track;
    /**
     * App configuration holding unit factors, unit labels and the cached track list; it is only
     * assigned in onCreate when arguments are present.
     */
    public AppConfig settings;

    /**
     * handler and playRunnable are created together in the load thread's UI block. Playback can
     * therefore only start after a successful load, which is also when the play button becomes
     * visible.
     */
    public Handler handler;
    public Runnable playRunnable;
    /**
     * Next point index that playback will show. A chart selection sets it too, so playback
     * continues from the tapped point.
     */
    public int playIndex = 0;
    /**
     * Delay in milliseconds between playback steps, ordered from slowest to fastest. "Fast" raises
     * delayIndex and "slow" lowers it, both clamped to 0..maxDelayIndex.
     */
    public int[] playDelays = {2000, 1500, 1000, 500, 300, 100};
    public int maxDelayIndex = playDelays.length - 1;
    public int delayIndex = 3;// 默认500ms
    /**
     * True from the play tap until stopPlayback; onStop checks it before stopping the posted
     * Runnable.
     */
    public boolean playing = false;
    /**
     * Whether the floating menu buttons are expanded; flipped at the end of each menu tap.
     */
    public boolean menuOpen = false;
    public boolean mapLoaded = false;
    /**
     * When set through setSkipMapLoaded, onMapLoaded returns at once, so no bitmaps are loaded and
     * no load thread starts.
     */
    public boolean skipMapLoaded = false;
    /**
     * Set true on the UI thread at the end of every load path, success or failure. It gates the
     * list release in onDestroy and is returned by isLoadFinished.
     */
    public boolean loadFinished = false;

    public ProgressBar progressBar;
    public ConstraintLayout constraintLayout;
    public ImageView fitScreenButton;
    public ImageView layerButton;
    public ImageView shareButton;
    public ImageView excelButton;
    public ImageView menuButton;
    public ImageView playPauseButton;
    public ImageView playFastButton;
    public ImageView playSlowButton;
    public LineChart lineChart;

    public LineDataSet speedDataSet;
    public LineDataSet altitudeDataSet;

    /**
     * Marker bitmaps loaded in onMapLoaded. Their sizes also set the map padding and the info
     * window offsets, and all three are recycled in onDestroy.
     */
    public Bitmap startBitmap;
    public Bitmap endBitmap;
    public Bitmap arrowBitmap;

    /**
     * Shorter and longer screen sides in pixels, independent of orientation; they drive scale and
     * the chart height.
     */
    public int smallerScreenSide;
    public int largerScreenSide;

    /**
     * Bounds of all route coordinates, built by the load thread. The four pads are applied each
     * time the map fits these bounds.
     */
    public LatLngBounds bounds;
    public int padLeft;
    public int padTop;
    public int padRight;
    public int padBottom;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtil.log(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtil.log(TAG, "onAttach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the chart for the new orientation; adjustChartLayout then refits the route after
        // the next layout pass.
        adjustChartLayout(getResources().getConfiguration().orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, trackId keeps its default of 1 and settings is not assigned.
        if (getArguments() != null) {
            trackId = getArguments().getInt("track_id");
            settings = App.instance.getAppConfig();
        }
        AppUtil.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires every view and listener. All menu and playback buttons start invisible; only the
        // menu and play buttons are shown once the route has loaded.
        View view = inflater.inflate(R.layout.fragment_baidu_map_route, container, false);
        lineChart = view.findViewById(R.id.chart);
        lineChart.setNoDataText(getString(R.string.loading));
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Chart x values are point indices, because the load thread adds entry i for point
                // i. The highlighted x therefore maps directly to latLngs and points, and
                // playIndex follows it so playback continues from here.
                int index = (int) h.getX();
                moveToPoint(RouteMapFragment.this, index);
                playIndex = index;
                // Passing false re-highlights the value without calling this listener again.
                lineChart.highlightValue(h, false);
                System.out.println("h.getDataSetIndex() = " + h.getDataSetIndex());
                System.out.println("h.getStackIndex() = " + h.getStackIndex());
                System.out.println("h.getX() = " + h.getX());
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Marker, map and load callbacks all go to this fragment; the SDK's own zoom buttons are
        // hidden.
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        mapView.showZoomControls(false);

        progressBar = view.findViewById(R.id.progress_bar);
        constraintLayout = view.findViewById(R.id.constraintLayout);

        fitScreenButton = view.findViewById(R.id.fit_screen);
        fitScreenButton.setVisibility(View.INVISIBLE);
        fitScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickGuard drops a quick repeat tap on the same view id. The map then animates
                // to the route bounds with the same padding as after loading.
                if (ClickGuard.isFastClick(view.getId())) {
                    return;
                }
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, padLeft, padTop, padRight, padBottom));
            }
        });
        layerButton = view.findViewById(R.id.map_layer);
        layerButton.setVisibility(View.INVISIBLE);
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                // The chosen label is compared with the normal and satellite string resources; any
                // other entry leaves the map type unchanged.
                final String[] layers = getResources().getStringArray(R.array.layers_array_baidu_map);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(layers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String layer = layers[which];
                        if (baiduMap != null) {
                            if (layer.equals(getString(R.string.normal))) {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                            } else if (layer.equals(getString(R.string.satellite))) {
                                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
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
            public void onClick(View v) {
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                // A share id stored by an earlier upload lets the link be shared without uploading
                // again. The database is opened and closed under TAG around each access.
                final TrackDao trackDao = new TrackDao();
                String shareUuid = trackDao.getShareUuid(TrackDatabase.getInstance().openDatabase(TAG), "" + trackId);
                TrackDatabase.getInstance().closeDatabase(TAG);
                if (shareUuid != null) {
                    System.out.println("shareUuid == " + shareUuid);
                    shareTrack(RouteMapFragment.this, shareUuid);
                } else {
                    System.out.println("shareUuid == null");
                    // The GPX file is sent as a multipart upload with its name under "fileTypes".
                    // The progress dialog cannot be cancelled and is dismissed in both outcomes.
                    final String gpxPath = CheckUtils.getStorageRoot(getContext()) + relativeDir + fileName;
                    HashMap<String, Object> paramMap = new HashMap<>();
                    File file = new File(gpxPath);
                    paramMap.put("fileTypes", file.getName());
                    paramMap.put("method", "upload");
                    paramMap.put("gpxfile", file);

                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    ApiClient.getInstance(getContext()).uploadMultipart("SaveUploadFileForShare", paramMap, new ApiClient.ProgressCallback<Object>() {
                        @Override
                        public void onProgress(long total, long current) {
                            System.out.println(current + "/" + total);
                            // Progress in percent: 512 of 2048 bytes gives 0.25 × 100 = 25.
                            progressDialog.setProgress((int) ((current / (float) total) * 100));
                        }

                        @Override
                        public void onFailure(String msg) {
                            System.out.println("onReqFailed");
                            ToastUtil.showToastRes(getContext(), R.string.upload_failed, Toast.LENGTH_SHORT);
                            ToastUtil.logEvent("share_to_upload", "failed", getContext());
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(Object tag) {
                            System.out.println("onReqSuccess");
                            ToastUtil.showToastRes(getContext(), R.string.upload_successful, Toast.LENGTH_SHORT);
                            ToastUtil.logEvent("share_to_upload", "successful", getContext());
                            // The success tag is the new share id. It is saved for this track so
                            // the next share reuses it, and then the link is shared.
                            String shareUUID = (String) tag;
                            System.out.println(shareUUID);
                            trackDao.saveShareUuid(TrackDatabase.getInstance().openDatabase(TAG), trackId + "", shareUUID);
                            TrackDatabase.getInstance().closeDatabase(TAG);
                            progressDialog.dismiss();
                            shareTrack(RouteMapFragment.this, shareUUID);
                        }
                    });
                }
            }
        });

        excelButton = view.findViewById(R.id.save_excel);
        excelButton.setVisibility(View.INVISIBLE);
        excelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                // The export runs on a plain thread behind a non-cancellable spinner. The writer
                // receives the unit factors and labels from settings, matching the values shown on
                // screen.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Excel......");
                progressDialog.setCancelable(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success;
                        String result;
                        ExcelWriter excelWriter = new ExcelWriter();
                        try {
                            ExcelConfig excelConfig = new ExcelConfig();
                            excelConfig.distanceFactor = settings.distanceFactor;
                            excelConfig.speedFactor = settings.speedFactor;
                            excelConfig.altitudeFactor = settings.altitudeFactor;
                            excelConfig.distanceUnit = settings.distanceUnit;
                            excelConfig.speedUnit = settings.speedUnit;
                            excelConfig.altitudeUnit = settings.altitudeUnit;
                            // On success, write returns the output file path, which is toasted and
                            // then shared. On an exception, result holds the error text, which is
                            // only toasted.
                            result = excelWriter.write(getContext(), points, latLngs, excelConfig, fileName);
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = "Error:" + e.toString();
                            success = false;
                        }
                        final String res = result;
                        final boolean succeeded = success;
                        // The dialog dismissal, toast and share intent run back on the main
                        // thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showToast(getContext(), res, Toast.LENGTH_LONG);
                                if (succeeded) {
                                    File f = new File(res);
                                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                                    intentShareFile.putExtra(Intent.EXTRA_SUBJECT, trackName);
                                    intentShareFile.putExtra(Intent.EXTRA_TEXT, "http://www.trackshare.example\n\nhttps://www.facebook.com/ExampleTrackerPage");
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(getContext(), "example.speedometergpspro.huawei.provider", f);
                                        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(f);
                                    }
                                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                                    // The MIME type follows the output file's extension; any other
                                    // extension is sent as generic binary data.
                                    if (f.getName().endsWith(".gz")) {
                                        intentShareFile.setType("application/x-gzip");
                                    } else if (f.getName().endsWith(".txt")) {
                                        intentShareFile.setType("text/plain");
                                    } else {
                                        intentShareFile.setType("application/octet-stream");
                                    }
                                    startActivity(intentShareFile);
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
            public void onClick(View v) {
                // Collapsing and expanding drive the same four buttons with staggered animations
                // numbered 1 to 4, share first and fit-screen last, and each listener is given
                // this fragment. setFillAfter keeps the menu icon at its end rotation after the
                // animation.
                if (menuOpen) {
                    Animation animationMenu1 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_1);
                    animationMenu1.setAnimationListener(new MenuCollapseStartListener(RouteMapFragment.this));
                    shareButton.startAnimation(animationMenu1);
                    Animation animationMenu2 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_2);
                    animationMenu2.setAnimationListener(new MenuCollapseShareListener(RouteMapFragment.this));
                    excelButton.startAnimation(animationMenu2);
                    Animation animationMenu3 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_3);
                    animationMenu3.setAnimationListener(new MenuCollapseExcelListener(RouteMapFragment.this));
                    layerButton.startAnimation(animationMenu3);
                    Animation animationMenu4 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_down_4);
                    animationMenu4.setAnimationListener(new MenuCollapseLayerListener(RouteMapFragment.this));
                    fitScreenButton.startAnimation(animationMenu4);
                    Animation animMenuRotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_hide);
                    animMenuRotate.setFillAfter(true);
                    menuButton.setAnimation(animMenuRotate);
                    menuOpen = false;
                } else {
                    Animation animationMenu1 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_1);
                    animationMenu1.setAnimationListener(new MenuExpandStartListener(RouteMapFragment.this));
                    shareButton.startAnimation(animationMenu1);
                    Animation animationMenu2 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_2);
                    animationMenu2.setAnimationListener(new MenuExpandShareListener(RouteMapFragment.this));
                    excelButton.startAnimation(animationMenu2);
                    Animation animationMenu3 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_3);
                    animationMenu3.setAnimationListener(new MenuExpandExcelListener(RouteMapFragment.this));
                    layerButton.startAnimation(animationMenu3);
                    Animation animationMenu4 = AnimationUtils.loadAnimation(getContext(), R.anim.menu_up_4);
                    animationMenu4.setAnimationListener(new MenuExpandLayerListener(RouteMapFragment.this));
                    fitScreenButton.startAnimation(animationMenu4);
                    Animation animMenuRotate = AnimationUtils.loadAnimation(getContext(), R.anim.menu_rotate_show);
                    animMenuRotate.setFillAfter(true);
                    menuButton.setAnimation(animMenuRotate);
                    menuOpen = true;
                }
            }
        });

        playPauseButton = view.findViewById(R.id.play_pause);
        playFastButton = view.findViewById(R.id.play_fast);
        playSlowButton = view.findViewById(R.id.play_slow);
        playPauseButton.setVisibility(View.INVISIBLE);
        playFastButton.setVisibility(View.INVISIBLE);
        playSlowButton.setVisibility(View.INVISIBLE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: a tap starts playback when stopped and stops it when
                // playing.
                if (!playing) {
                    playing = true;
                    // Centres on the point playback resumes from. playIndex is one past the last
                    // point when playback was stopped right after showing it, or 1 for a one-point
                    // track, so it is clamped to pointCount - 1.
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(playIndex > (pointCount - 1) ? latLngs.get(pointCount - 1) : latLngs.get(playIndex)));
                    playPauseButton.setImageResource(R.drawable.ic_pause_route);
                    Animation animationFast1 = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_in);
                    animationFast1.setAnimationListener(new PlayFastFadeInListener(RouteMapFragment.this));
                    playFastButton.startAnimation(animationFast1);
                    Animation animationFast2 = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_in);
                    animationFast2.setAnimationListener(new PlaySlowFadeInListener(RouteMapFragment.this));
                    playSlowButton.startAnimation(animationFast2);
                    // With the default delayIndex 3 the toast reads 500 × 0.001 = 0.5s. The first
                    // step waits 1000 ms; later steps use the chosen delay.
                    ToastUtil.showToast(getContext(), playDelays[delayIndex] * 0.001f + "s", Toast.LENGTH_SHORT);
                    handler.postDelayed(playRunnable, 1000);
                } else {
                    stopPlayback();
                }
            }
        });

        playFastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast: index 3 to 4 changes 500 ms to 300 ms, and at index 5 (100 ms) it stays.
                if (delayIndex + 1 > maxDelayIndex) {
                    delayIndex = maxDelayIndex;
                } else {
                    delayIndex += 1;
                }
                ToastUtil.showToast(getContext(), AppUtil.round(playDelays[delayIndex] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }
        });
        playSlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slow: index 3 to 2 changes 500 ms to 1000 ms, and at index 0 (2000 ms) it stays.
                if (delayIndex - 1 < 0) {
                    delayIndex = 0;
                } else {
                    delayIndex -= 1;
                }
                ToastUtil.showToast(getContext(), AppUtil.round(playDelays[delayIndex] * 0.001f, 1) + "s", Toast.LENGTH_SHORT);
            }
        });

        // The two returned sizes are sorted, so the values do not depend on orientation. 1920 and
        // 1080 give smaller 1080, larger 1920 and scale 1.0.
        int[] size = AppUtil.getScreenSize(getActivity());
        smallerScreenSide = size[0] > size[1] ? size[1] : size[0];
        largerScreenSide = size[0] < size[1] ? size[1] : size[0];
        scale = (float) smallerScreenSide / 1080f;

        // This runs before the view is returned, so getView() is still null and the refit inside
        // adjustChartLayout is skipped.
        adjustChartLayout(getResources().getConfiguration().orientation);

        AppUtil.log(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroy() {
        // The map view receives the fragment's resume, pause and destroy calls; after this,
        // mapView is null.
        mapView.onDestroy();
        mapView = null;
        // Lists are cleared and released on destroy once the load has finished. A load still
        // running keeps using them, and its pending UI block checks isAdded().
        if (loadFinished && points != null) {
            points = null;
        }
        if (loadFinished && latLngs != null) {
            latLngs = null;
        }
        if (loadFinished && polylines != null) {
            polylines.clear();
            polylines = null;
        }
        if (loadFinished && gpxHandler != null) {
            if (gpxHandler.points != null) {
                gpxHandler.points.clear();
                gpxHandler.points = null;
                gpxHandler.latLngs.clear();
                gpxHandler.latLngs = null;
                System.gc();
            }
            gpxHandler = null;
        }
        AppUtil.recycleBitmap(startBitmap);
        AppUtil.recycleBitmap(endBitmap);
        AppUtil.recycleBitmap(arrowBitmap);
        AppUtil.log(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtil.log(TAG, "onDetach");
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    @Override
    public void onMapLoaded() {
        // Returns before mapLoaded is set, so isMapLoaded stays false when the load was skipped.
        if (skipMapLoaded) {
            return;
        }
        mapLoaded = true;
        int visibility = MapViewUtils.isMapVisible(getContext()) ? View.VISIBLE : View.INVISIBLE;
        MapViewUtils.setMapVisibility(getContext(), mapView, visibility);
        startBitmap = AppUtil.loadBitmap(getContext(), R.drawable.ic_location_a);
        endBitmap = AppUtil.loadBitmap(getContext(), R.drawable.ic_location_b);
        arrowBitmap = AppUtil.loadScaledBitmap(scale * 0.75f, getResources(), R.drawable.red_arrow);
        // Padding comes from the start icon: a 60 × 80 icon gives 30 px left and right, 80 px top
        // and 3 px bottom.
        padLeft = padRight = startBitmap.getWidth() / 2;
        padTop = startBitmap.getHeight();
        padBottom = 3;

        // The info views are created before the load thread starts, because its final UI block
        // fills them.
        startInfoView = new MarkerInfoView(getContext());
        startInfoView.setTitle(getString(R.string.startPoint));
        endInfoView = new MarkerInfoView(getContext());
        endInfoView.setTitle(getString(R.string.endPoint));
        routeInfoView = new RouteInfoView(getContext());
        // RouteLoadThread captures getActivity() in its field initializer, so constructing it here
        // on the UI thread fixes the activity used for the whole load.
        new RouteLoadThread().start();

        AppUtil.log(TAG, "onMapLoaded");

        // Fits the route once the next layout pass completes.
        fitBoundsOnLayout(getView());
    }

    @Override
    public void onMapPoiClick(MapPoi mapPoi) {
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == startMarker) {// 点击起点
            // Start and end windows are offset by the full height of their pin icons. The arrow is
            // anchored at its centre, so its window is offset by half its height. Each tap also
            // centres the map on the marker.
            infoWindow = new InfoWindow(startInfoView, startMarker.getPosition(), -startBitmap.getHeight());
            baiduMap.showInfoWindow(infoWindow);

            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(startMarker.getPosition()));

        } else if (marker == endMarker) {// 点击终点
            infoWindow = new InfoWindow(endInfoView, endMarker.getPosition(), -endBitmap.getHeight());
            baiduMap.showInfoWindow(infoWindow);

            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(endMarker.getPosition()));

        } else if (marker == movingMarker) {// 点击路线中转点
            infoWindow = new InfoWindow(routeInfoView, movingMarker.getPosition(), -(int) (arrowBitmap.getHeight() * 0.5f));
            baiduMap.showInfoWindow(infoWindow);

            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(movingMarker.getPosition()));
        }
        // Returning true consumes the tap for every marker, including one that matches none of the
        // three.
        return true;
    }

    @Override
    public void onPause() {
        // The map is paused before super.onPause and resumed after super.onResume.
        mapView.onPause();
        super.onPause();
        AppUtil.log(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        int visibility = MapViewUtils.isMapVisible(getContext()) ? View.VISIBLE : View.INVISIBLE;
        MapViewUtils.setMapVisibility(getContext(), mapView, visibility);
        // Refits the route after the layout pass that follows resuming.
        fitBoundsOnLayout(getView());

        AppUtil.log(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtil.log(TAG, "onStart");
    }

    @Override
    public void onStop() {
        // Cancels the posted step so the marker stops moving while the fragment is stopped.
        if (playing) {
            stopPlayback();
        }
        super.onStop();
        AppUtil.log(TAG, "onStop");
    }

    /**
     * Fades out both speed buttons, setting them GONE when each fade ends, and removes any pending
     * step. playIndex is kept, so the next play resumes there. It needs handler and playRunnable,
     * which exist only after a successful load.
     */
    public final void stopPlayback() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.ic_play_route);

        Animation animationFast1 = AnimationUtils.loadAnimation(getContext(), R.anim.fast_button_fading_out);
        animationFast1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playFastButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playFastButton.startAnimation(animationFast1);
        Animation animationFast2 = AnimationUtils.loadAnimation(getContext(), R.anim.slow_button_fading_out);
        animationFast2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playSlowButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playSlowButton.startAnimation(animationFast2);

        handler.removeCallbacks(playRunnable);
    }

    /**
     * Static helper called by the chart selection and by each playback step. It turns the arrow to
     * the travel direction at index, moves it there, fills routeInfoView with that point's values,
     * shows the window and centres the map without animation.
     */
    public static void moveToPoint(RouteMapFragment fragment, int index) {
        int count = fragment.latLngs.size();
        final LatLng currLatLng = fragment.latLngs.get(index);
        if (fragment.movingMarker != null) {
            // The last point, or a one-entry list, has no next coordinate, so the heading comes
            // from the nearest earlier coordinate that differs. Example: A, B, B, B at index 3
            // skips indices 2 and 1, stops at A, and the heading is A to B.
            if (index == (count - 1) || count == 1) {
                if (count > 1) {
                    LatLng lastLatLng = fragment.latLngs.get(index - 1);
                    if (currLatLng.latitude == lastLatLng.latitude && currLatLng.longitude == lastLatLng.longitude) {
                        for (int i = index - 2; i >= 0; i--) {
                            lastLatLng = fragment.latLngs.get(i);
                            if (currLatLng.latitude == lastLatLng.latitude && currLatLng.longitude == lastLatLng.longitude) {
                                ;
                            } else {
                                break;
                            }
                        }
                    }
                    // computeHeading returns degrees clockwise from north; the marker is given the
                    // negated value.
                    float angle = (float) SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(lastLatLng.latitude, lastLatLng.longitude), new com.google.android.gms.maps.model.LatLng(currLatLng.latitude, currLatLng.longitude));
                    fragment.movingMarker.setRotate(-angle);
                }
            } else {
                // Otherwise the heading points to the next coordinate. When the next coordinate
                // repeats this one, it falls back to the nearest earlier coordinate that differs,
                // as for the end point.
                LatLng nextLatLng = fragment.latLngs.get(index + 1);
                if (currLatLng.latitude == nextLatLng.latitude && currLatLng.longitude == nextLatLng.longitude) {
                    LatLng lastLatLng = currLatLng;
                    for (int i = index - 1; i >= 0; i--) {
                        lastLatLng = fragment.latLngs.get(i);
                        if (currLatLng.latitude == lastLatLng.latitude && currLatLng.longitude == lastLatLng.longitude) {
                            ;
                        } else {
                            break;
                        }
                    }
                    float angle = (float) SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(lastLatLng.latitude, lastLatLng.longitude), new com.google.android.gms.maps.model.LatLng(currLatLng.latitude, currLatLng.longitude));
                    fragment.movingMarker.setRotate(-angle);
                } else {
                    float angle = (float) SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(currLatLng.latitude, currLatLng.longitude), new com.google.android.gms.maps.model.LatLng(nextLatLng.latitude, nextLatLng.longitude));
                    fragment.movingMarker.setRotate(-angle);
                }
            }
            fragment.movingMarker.setPosition(currLatLng);
        }

        // Display numbering is one-based. With pointCount 1, latLngs holds two copies, so an index
        // of 1 from playback is turned into 0 before points is read, and the title shows [1/1].
        int printIndex = 1;
        if (fragment.pointCount == 1) {
            index = 0;
        } else {
            printIndex = index + 1;
        }
        GpxHandler.GpxPoint p = fragment.points.get(index);
        fragment.routeInfoView.setTitle(new StringBuilder("[").append(printIndex).append("/").append(fragment.pointCount).append("][").append(AddressUtils.getAddress(fragment.getContext(), fragment.points.get(index).address)).append("]").toString());
        fragment.routeInfoView.setDuration(p.duration);
        fragment.decimalFormat.applyPattern("0.00");
        // Speed 10 with speedFactor 1 gives 10 × 1 × 3.6 = 36, shown as "36.00" plus the unit
        // label. Distance 1234 with factor 1 gives 1.234, shown as "1.234". The shared formatter's
        // pattern is reset before each group.
        fragment.routeInfoView.setSpeed(fragment.decimalFormat.format(AppUtil.round(p.speed * fragment.settings.speedFactor * 3.6f, 2)) + fragment.settings.speedUnit);
        fragment.routeInfoView.setAltitude(fragment.decimalFormat.format(AppUtil.round(p.altitude * fragment.settings.altitudeFactor, 2)) + fragment.settings.altitudeUnit);
        fragment.decimalFormat.applyPattern("0.000");
        fragment.routeInfoView.setDistance(fragment.decimalFormat.format(AppUtil.round(p.distance * fragment.settings.distanceFactor * 0.001f, 3)) + fragment.settings.distanceUnit);
        fragment.decimalFormat.applyPattern("0.000000");
        fragment.routeInfoView.setLat(new StringBuilder(":").append(fragment.decimalFormat.format(fragment.latLngs.get(index).latitude)).append("°").toString());
        fragment.routeInfoView.setLng(new StringBuilder(":").append(fragment.decimalFormat.format(fragment.latLngs.get(index).longitude)).append("°").toString());

        // 设置路线信息弹出窗
        fragment.infoWindow = new InfoWindow(fragment.routeInfoView, currLatLng, -(int) (fragment.arrowBitmap.getHeight() * 0.5f));
        // The window opens at the arrow's position with the arrow's half-height offset. The map is
        // then centred with setMapStatus rather than animated.
        fragment.baiduMap.showInfoWindow(fragment.infoWindow);

        // 移动到指定点
        fragment.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currLatLng));
    }

    @Override
    public void setSkipMapLoaded(boolean skipMapLoaded) {
        this.skipMapLoaded = skipMapLoaded;
    }

    @Override
    public boolean isMapLoaded() {
        return mapLoaded;
    }

    @Override
    public boolean isLoadFinished() {
        return loadFinished;
    }


    /**
     * Runs the whole load off the UI thread: track row, GPX path, SAX parse, optional coordinate
     * backfill, chart data, bounds and polylines. Every early exit and the normal end post a UI
     * block that hides the progress bar and sets loadFinished. Fields are written here and read by
     * those UI blocks and by later UI code.
     */
    public class RouteLoadThread extends Thread {
        // Taken on the UI thread when the load starts: getActivity() is null once the user has
        // left, and the load still ends through this activity.
        public final FragmentActivity activity = getActivity();

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            TrackDao trackDao = new TrackDao();
            // A missing row ends the load with only the progress bar hidden.
            track = trackDao.getTrack(TrackDatabase.getInstance().openDatabase(TAG), "" + trackId);
            TrackDatabase.getInstance().closeDatabase(TAG);
            if (track == null) {
                AppUtil.log(TAG, "trackBean == null");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                    }
                });
                return;
            }
            trackName = track.title;

            // The start time is cut by position: characters 0-3 become the year folder and 5-6 the
            // month folder. In the file name, spaces become underscores and colons become hyphens,
            // so a value shaped YYYY-MM-DD hh:mm:ss gives YYYY-MM-DD_hh-mm-ss.gpx.
            String startTime = track.startTime;
            String year = startTime.substring(0, 4);
            String month = startTime.substring(5, 7);
            relativeDir = activity.getString(R.string.app_folder) + File.separator + activity.getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;
            fileName = startTime.replace(" ", "_").replace(":", "-") + ".gpx";
            final String filePath = CheckUtils.getStorageRoot(activity) + relativeDir + fileName;
            // Every failure message from here on includes the full expected file path.
            if (!CheckUtils.exists(filePath)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                        ToastUtil.showToast(activity, "File is not exist!\n File path:" + filePath, Toast.LENGTH_LONG);
                    }
                });
                return;
            }

            System.out.println("read from xml");

            FileInputStream inputStream;
            try {
                inputStream = CheckUtils.openFile(CheckUtils.getStorageRoot(activity) + relativeDir + fileName);
            } catch (final IOException e) {
                e.printStackTrace();
                System.out.println("read from xml error");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                        ToastUtil.showToast(activity, "IO error, read from xml:" + e.getMessage() + "\n File path:" + filePath, Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            // The parser fills gpxHandler's lists as a side effect, and the stream is closed on
            // both success and failure.
            try {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();
                saxParser.parse(inputStream, gpxHandler);
                inputStream.close();

            } catch (final Exception e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                        ToastUtil.showToast(activity, "saxParser.parse error:" + e.getMessage() + "\n File path:" + filePath, Toast.LENGTH_LONG);
                    }
                });
                return;
            }
            // Files flagged oldData by the handler are not drawn; the toast reports how many
            // coordinates were read.
            if (gpxHandler.oldData) {// 老版数据
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                        ToastUtil.showToast(activity, "Old data!\n File path:" + filePath + "\n points = " + gpxHandler.latLngs.size(), Toast.LENGTH_LONG);
                    }
                });
                return;
            }

            // From here the fragment uses the handler's own lists. A count of 0 ends the load with
            // a toast.
            points = gpxHandler.points;
            pointCount = points.size();
            latLngs = gpxHandler.latLngs;
            if (pointCount == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadFinished = true;
                        ToastUtil.showToast(activity, "No Points", Toast.LENGTH_SHORT);
                    }
                });
                return;
            }

            if (pointCount > 0) {
                // When all four stored coordinates of the row are zero, the first and last
                // coordinates are passed through CoordConverter.convert and written back. The
                // entry with the same id in settings.tracks is updated in place as well.
                if (track.startLat == 0 && track.startLng == 0 && track.endLat == 0 && track.endLng == 0) {
                    SQLiteDatabase db = TrackDatabase.getInstance().openDatabase(TAG);
                    ContentValues values = new ContentValues();
                    double[] start = CoordConverter.convert(latLngs.get(0).latitude, latLngs.get(0).longitude);
                    values.put("start_lantitude", start[0]);
                    values.put("start_longitude", start[1]);
                    double[] end = CoordConverter.convert(latLngs.get(pointCount - 1).latitude, latLngs.get(pointCount - 1).longitude);
                    values.put("end_lantitude", end[0]);
                    values.put("end_longitude", end[1]);
                    trackDao.updateTrack(db, trackId + "", values);
                    TrackDatabase.getInstance().closeDatabase(TAG);
                    // update
                    List<TrackBean> tracks = settings.tracks;
                    for (int i = 0; i < tracks.size(); i++) {
                        if (trackId == tracks.get(i).id) {
                            tracks.get(i).startLat = start[0];
                            tracks.get(i).startLng = start[1];
                            tracks.get(i).endLat = end[0];
                            tracks.get(i).endLng = end[1];
                            break;
                        }
                    }
                }
            }

            // Index 0 seeds the bounds, the extremes and both entry lists, so the loop starts at
            // 1. Chart entries use x equal to the point index and are scaled by the unit factors
            // (speed also by 3.6), while the extremes stay raw.
            LatLngBounds.Builder latLngBoundBuild = new LatLngBounds.Builder();
            latLngBoundBuild.include(latLngs.get(0));
            minSpeed = maxSpeed = points.get(0).speed;
            minAltitude = maxAltitude = points.get(0).altitude;
            List<Entry> speedEntries = new ArrayList<>();
            List<Entry> altitudeEntries = new ArrayList<>();
            speedEntries.add(new Entry(0, points.get(0).speed * settings.speedFactor * 3.6f));
            altitudeEntries.add(new Entry(0, points.get(0).altitude * settings.altitudeFactor));
            for (int i = 1; i < pointCount; i++) {
                if (maxSpeed < points.get(i).speed) {
                    maxSpeed = points.get(i).speed;
                }
                if (minSpeed > points.get(i).speed) {
                    minSpeed = points.get(i).speed;
                }

                if (maxAltitude < points.get(i).altitude) {
                    maxAltitude = points.get(i).altitude;
                }
                if (minAltitude > points.get(i).altitude) {
                    minAltitude = points.get(i).altitude;
                }
                latLngBoundBuild.include(latLngs.get(i));// 设置边界信息
                speedEntries.add(new Entry(i, points.get(i).speed * settings.speedFactor * 3.6f));
                altitudeEntries.add(new Entry(i, points.get(i).altitude * settings.altitudeFactor));
            }

            decimalFormat.applyPattern("0.00");
            // The label shows the scaled range: raw speeds 0 and 10 with factor 1 give
            // "[0.00~36.00]".
            speedDataSet = new LineDataSet(speedEntries, activity.getString(R.string.current_speed) + "(" + settings.speedUnit + ")[" + decimalFormat.format(AppUtil.round(minSpeed * settings.speedFactor * 3.6f, 2)) + "~" + decimalFormat.format(AppUtil.round(maxSpeed * settings.speedFactor * 3.6f, 2)) + "]");
            altitudeDataSet = new LineDataSet(altitudeEntries, activity.getString(R.string.current_altitude) + "(" + settings.altitudeUnit + ")[" + decimalFormat.format(AppUtil.round(minAltitude * settings.altitudeFactor, 2)) + "~" + decimalFormat.format(AppUtil.round(maxAltitude * settings.altitudeFactor, 2)) + "]");

            bounds = latLngBoundBuild.build();// 边界

            startAddress = AddressUtils.getAddress(activity, points.get(0).address);
            endAddress = AddressUtils.getAddress(activity, points.get(pointCount - 1).address);

            List<BitmapDescriptor> tList = new ArrayList<>();
            tList.add(arrowDescriptor);
            // A single point is doubled so the polyline has two coordinates; this is why latLngs
            // can be longer than points.
            if (pointCount == 1) {
                latLngs.add(latLngs.get(0));
            }
            int countLatLngs = latLngs.size();
            // Long tracks are split into polylines of at most 10000 points each
            if (countLatLngs > 10000) {
                // 20000 coordinates give items = 19999 / 9999 + 1 = 3, covering indices 0-9999,
                // 9999-19998 and 19998-19999. Neighbouring pieces share one coordinate, so the
                // line is continuous. With 19999 coordinates the third piece holds only index
                // 19998, so it is doubled below.
                int items = (countLatLngs - 1) / 9999 + 1;
                for (int i = 1; i <= items; i++) {
                    List<LatLng> subLatLngs = new ArrayList<>();
                    List<Integer> tIndex = new ArrayList<>();
                    for (int j = (i - 1) * 9999; j <= Math.min(i * 9999, countLatLngs - 1); j++) {
                        subLatLngs.add(latLngs.get(j));
                        tIndex.add(0);
                    }
                    if (subLatLngs.size() == 1) {
                        subLatLngs.add(subLatLngs.get(0));
                        tIndex.add(0);
                    }
                    polylines.add(new PolylineOptions().width(8).color(Color.RED).customTextureList(tList).textureIndex(tIndex).dottedLine(true).points(subLatLngs));
                }
            } else {
                // One 0 per coordinate, each pointing at the single arrow texture.
                List<Integer> tIndex = new ArrayList<>();
                for (int i = 0; i < countLatLngs; i++) {
                    tIndex.add(0);
                }
                polylines.add(new PolylineOptions().width(8).color(Color.RED).customTextureList(tList).textureIndex(tIndex).dottedLine(true).points(latLngs));
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isAdded() is false once the fragment went away while loading. In that case,
                    // only the progress bar is hidden.
                    if (isAdded()) {
                        // size counts latLngs, so playback runs through every entry there,
                        // including the added copy for a one-point track.
                        final int size = latLngs.size();
                        if (size > 0 && baiduMap != null) {
                            playPauseButton.setVisibility(View.VISIBLE);
                            menuButton.setVisibility(View.VISIBLE);

                            LatLng startLatLng = latLngs.get(0);
                            LatLng endLatLng = latLngs.get(size - 1);

                            // The initial arrow heading runs from the first to the second
                            // coordinate and is negated as in moveToPoint; with one coordinate it
                            // stays 0. The arrow is anchored at its centre.
                            float startAngle = 0f;
                            if (size > 1) {
                                startAngle = (float) SphericalUtil.computeHeading(new com.google.android.gms.maps.model.LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude), new com.google.android.gms.maps.model.LatLng(latLngs.get(1).latitude, latLngs.get(1).longitude));
                            }
                            movingMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(startLatLng).flat(true).rotate(-startAngle).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap)));
                            movingMarker.setToTop();
                            // The route window starts with the values of point 0, the same fields
                            // moveToPoint fills for any index.
                            routeInfoView.setTitle(new StringBuilder("[1/").append(pointCount).append("][").append(startAddress).append("]").toString());
                            routeInfoView.setVehicleImage(AppUtil.getVehicleBitmap(track.vehicle));
                            routeInfoView.setDuration(points.get(0).duration);
                            decimalFormat.applyPattern("0.00");
                            routeInfoView.setSpeed(decimalFormat.format(AppUtil.round(points.get(0).speed * settings.speedFactor * 3.6f, 2)) + settings.speedUnit);
                            routeInfoView.setAltitude(decimalFormat.format(AppUtil.round(points.get(0).altitude * settings.altitudeFactor, 2)) + settings.altitudeUnit);
                            decimalFormat.applyPattern("0.000");
                            routeInfoView.setDistance(decimalFormat.format(AppUtil.round(points.get(0).distance * settings.distanceFactor * 0.001f, 3)) + settings.distanceUnit);
                            decimalFormat.applyPattern("0.000000");
                            routeInfoView.setLat(new StringBuilder(":").append(decimalFormat.format(latLngs.get(0).latitude)).append("°").toString());
                            routeInfoView.setLng(new StringBuilder(":").append(decimalFormat.format(latLngs.get(0).longitude)).append("°").toString());

                            // 设置路线标记
                            startMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(startLatLng).icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));
                            startMarker.setToTop();
                            startInfoView.setTitle(getString(R.string.startPoint));
                            startInfoView.setContent(startAddress);

                            endMarker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(endLatLng).icon(BitmapDescriptorFactory.fromBitmap(endBitmap)));
                            endMarker.setToTop();
                            endInfoView.setTitle(getString(R.string.endPoint));
                            endInfoView.setContent(endAddress);

                            // Each polyline piece is added as its own overlay.
                            int n = polylines.size();
                            for (int i = 0; i < n; i++) {
                                baiduMap.addOverlay(polylines.get(i));
                            }

                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, padLeft, padTop, padRight, padBottom));

                            // Axis labels come from LabelListFormatter over the points;
                            // granularity 1 keeps labels on whole indices.
                            XAxis xAxis = lineChart.getXAxis();
                            xAxis.enableGridDashedLine(10f, 10f, 0f);
                            xAxis.setValueFormatter(new LabelListFormatter(points));
                            xAxis.setGranularity(1f); // only intervals of 1
                            YAxis leftYAxis = lineChart.getAxisLeft();
                            leftYAxis.setTextColor(Color.RED);
                            // The left axis runs from 0 to at least 10: a scaled top speed of 7.2
                            // still gets 0-10, and 42 gets 0-42.
                            float maxSpeedFactored = maxSpeed * settings.speedFactor * 3.6f;
                            if (maxSpeedFactored < 10) {
                                leftYAxis.setAxisMaximum(10f);
                            } else {
                                leftYAxis.setAxisMaximum(maxSpeedFactored);
                            }
                            leftYAxis.setAxisMinimum(0f);
                            leftYAxis.enableGridDashedLine(10f, 10f, 0f);
                            leftYAxis.setDrawZeroLine(false);

                            YAxis rightYAxis = lineChart.getAxisRight();
                            rightYAxis.setTextColor(ColorTemplate.getHoloBlue());
                            // A flat altitude would leave an empty range, so 5 is added on each
                            // side: 50 gives 45-55.
                            if (maxAltitude == minAltitude) {
                                rightYAxis.setAxisMaximum(maxAltitude * settings.altitudeFactor + 5);
                                rightYAxis.setAxisMinimum(minAltitude * settings.altitudeFactor - 5);
                            } else {
                                rightYAxis.setAxisMaximum(maxAltitude * settings.altitudeFactor);
                                rightYAxis.setAxisMinimum(minAltitude * settings.altitudeFactor);
                            }
                            rightYAxis.setDrawGridLines(false);
                            rightYAxis.setDrawZeroLine(false);

                            speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                            speedDataSet.setColor(Color.RED);
                            speedDataSet.setDrawCircles(false);
                            speedDataSet.setLineWidth(1f);
                            speedDataSet.setValueTextSize(9f);
                            speedDataSet.setDrawFilled(false);
                            // The fill drawable is applied only from Lollipop on; earlier versions
                            // draw no fill.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // set the filled area
                                speedDataSet.setDrawFilled(true);
                                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_mpchart_fade_red);
                                speedDataSet.setFillDrawable(drawable);
                            }

                            altitudeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            altitudeDataSet.enableDashedLine(10f, 5f, 0f);
                            altitudeDataSet.setDrawValues(false);
                            altitudeDataSet.setColor(ColorTemplate.getHoloBlue());
                            altitudeDataSet.setDrawCircles(false);
                            altitudeDataSet.setLineWidth(1f);
                            altitudeDataSet.setValueTextSize(9f);
                            altitudeDataSet.setDrawFilled(false);
                            altitudeDataSet.setFormLineWidth(1.0f);

                            List<ILineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(speedDataSet);
                            dataSets.add(altitudeDataSet);
                            LineData lineData = new LineData(dataSets);
                            lineData.setDrawValues(false);
                            lineChart.setData(lineData);
                            lineChart.setDescription(null);
                            lineChart.setScaleYEnabled(false);
                            // Fewer than 10 points are drawn at once; longer tracks get a 2000 ms
                            // left-to-right animation.
                            if (pointCount < 10) {
                                lineChart.invalidate();
                            } else {
                                lineChart.animateX(2000);
                            }

                            // Created on the UI thread, so posted steps run there too.
                            handler = new Handler();
                            playRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // Each tick highlights playIndex on dataset 0, moves the
                                    // marker, advances the index and reposts itself with the
                                    // current delay, so a speed change applies from the next tick.
                                    // Reaching size resets the index to 0 and stops, so the next
                                    // play starts from the beginning.
                                    if (playIndex >= size) {
                                        playIndex = 0;
                                        stopPlayback();
                                        return;
                                    }
                                    lineChart.highlightValue(new Highlight(playIndex, 0, -1), false);
                                    moveToPoint(RouteMapFragment.this, playIndex);
                                    playIndex++;
                                    handler.postDelayed(this, playDelays[delayIndex]);
                                }
                            };

                        } else {
                            ToastUtil.showToast(getContext(), "No Points", Toast.LENGTH_SHORT);
                        }
                    }
                    // This runs whether or not the fragment is still added, so loadFinished always
                    // ends true.
                    progressBar.setVisibility(View.GONE);
                    loadFinished = true;
                }
            });
        }
    }

    /**
     * Waits for the next global layout, then fits the route bounds once. A null view, as before
     * onCreateView returns, skips it. Calls made before a layout each add their own one-shot
     * listener.
     */
    public final void fitBoundsOnLayout(final View view) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is required to supress this method to be called on each layout
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Uses the same padding as the fit-screen button and the end of the load.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, padLeft, padTop, padRight, padBottom));
                AppUtil.log(TAG, new StringBuilder("width=").append(view.getWidth()).append(" height=").append(view.getHeight()).toString());
            }
        });
    }

    /**
     * Portrait height is smaller / 5 + larger × 0.1: 1080 × 1920 gives 216 + 192 = 408 px.
     * Landscape uses smaller / 10, giving 108 + 192 = 300 px. Any other orientation value keeps
     * the current height. The integer division drops fractions before the float part is added.
     */
    public final void adjustChartLayout(int orientation) {
        // Constrains the layout to change the layout dynamically
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout); // here you pass your ConstraintLayout
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            set.constrainHeight(R.id.chart, (int) (smallerScreenSide / 5 + largerScreenSide * 0.1f));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            set.constrainHeight(R.id.chart, (int) (smallerScreenSide / 10 + largerScreenSide * 0.1f));
        }
        set.applyTo(constraintLayout);

        fitBoundsOnLayout(getView());
    }

    /**
     * Sends a plain-text link carrying the share id through a chooser. ToastUtil.getMapProvider
     * picks the page: 0 selects one page and any other value the other.
     */
    public static void shareTrack(RouteMapFragment fragment, String shareUuid) {
        String url;
        if (ToastUtil.getMapProvider(fragment.getContext()) == 0) {
            url = "http://www.trackshare.example/gpxgooglemap_v2.jsp?gpx=" + shareUuid + "&share=share";
        } else {
            url = "http://www.trackshare.example/gpxbaidumap_v2.jsp?gpx=" + shareUuid + "&share=share";
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        fragment.startActivity(Intent.createChooser(sendIntent, fragment.getString(R.string.share)));
    }

}
