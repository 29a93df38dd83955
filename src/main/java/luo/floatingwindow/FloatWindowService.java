/*
 * Runs a started service that puts one text window over other apps and sets its text from
 * AppConfig's speed once a second, on the main thread. Callers send a show or close request
 * through start. The first show creates the window and, if fine location is granted, requests GPS
 * fixes. Those fixes go to the shared GpsStatus, which keeps AppConfig's speed current. onDestroy
 * removes the window, the fix updates and the repeating refresh.
 */
package luo.floatingwindow;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import core.data.AppConfig;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The floating speed window: a small window over other apps with the current speed. While it is
 * shown it keeps the GPS updates running and refreshes the speed once a second.
 */
public class FloatWindowService extends Service implements LocationListener, Runnable {
    public static final String EXTRA_SHOW = "show";

    public WindowManager windowManager;
    public LocationManager locationManager;
    public TextView speedView;
    public AppConfig config;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows the window (show true) or closes it. */
    public static void start(Context context, boolean show) {
        context.startService(new Intent(context, FloatWindowService.class).putExtra(EXTRA_SHOW, show));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = App.instance.getAppConfig();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting this sticky service, so after a restart
        // the window is not recreated; stopSelf leads on to onDestroy.
        if (intent == null || !intent.getBooleanExtra(EXTRA_SHOW, true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated show request finds the window already up and changes nothing, so there is
        // only one window and one refresh chain.
        if (speedView == null) {
            speedView = new TextView(this);
            speedView.setTextSize(24);
            speedView.setTextColor(getResources().getColor(R.color.white));
            speedView.setBackgroundColor(0x99000000);
            speedView.setPadding(16, 8, 16, 8);
            // An application overlay needs the user's permission to draw over other apps; being
            // not focusable leaves key input to the apps behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(speedView, params);
            // Without this permission the window still shows, but the speed changes only when
            // fixes reach AppConfig another way.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            run();
        }
        return START_STICKY;
    }

    /** Shows the current speed, then again a second later. */
    @Override
    public void run() {
        // The English locale keeps a dot as the decimal mark, with one decimal, e.g. 36.04 shows
        // as 36.0 km/h.
        speedView.setText(String.format(Locale.ENGLISH, "%.1f km/h", config.speed));
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onLocationChanged(Location location) {
        config.getGpsStatus().onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Stops the repeating run before speedView is cleared, so a pending run cannot reach a
        // null view.
        handler.removeCallbacks(this);
        if (speedView != null) {
            locationManager.removeUpdates(this);
            windowManager.removeView(speedView);
            speedView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
