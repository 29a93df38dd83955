/*
 * Runs the live dashboard and owns its GPS feed. Once fine location is granted, each resume
 * registers the shared GpsStatus for fixes and GNSS reports, and each pause removes it; the
 * updating flag keeps these calls paired. The options menu opens the track list, setup and the
 * five backup screens. The back key opens a mode list, and ModeItemClickListener handles the pick.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.ui.ModeItemClickListener;
import core.gps.GpsStatus;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The main window: the live dashboard, fed by GPS fixes and GNSS status while it is in front.
 */
public class MainActivity extends AppCompatActivity {
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] BACKGROUND_LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    public LocationManager locationManager;
    public GpsStatus gpsStatus;
    /**
     * True from a completed startLocationUpdates until the next stopLocationUpdates. It blocks a
     * second registration when both onResume and the permission result call start, and makes stop
     * do nothing if start never ran.
     */
    public boolean updating = false;
    public PermissionHelper permissionHelper = new PermissionHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsStatus = App.instance.getAppConfig().getGpsStatus();
        // The request asks for both permissions, but only fine location is checked afterwards.
        // Updates begin from onRequestPermissionsResult or the next onResume.
        if (!hasLocationPermission())
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 0);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tracks) {
            startActivity(new Intent(this, TrackInfoListActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_setup) {
            startActivity(new Intent(this, SetupActivity.class));
            return true;
        }
        // The index here is the BackupActivity screen value, so item i opens screen i; e.g.
        // menu_restore at index 2 gives RESTORE.
        int[] backupItems = {R.id.menu_backup, R.id.menu_copy_backup, R.id.menu_restore, R.id.menu_drive_backup, R.id.menu_drive_restore};
        for (int screen = 0; screen < backupItems.length; screen++) {
            if (item.getItemId() == backupItems[screen]) {
                startActivity(new Intent(this, BackupActivity.class).putExtra(BackupActivity.EXTRA_SCREEN, screen));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back shows the mode list; ModeItemClickListener carries out the pick. */
    @Override
    public void onBackPressed() {
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.modes)));
        // The dialog is created before the item listener, which receives it along with this
        // activity.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(list).create();
        list.setOnItemClickListener(new ModeItemClickListener(this, dialog));
        dialog.show();
    }

    /** Leaves the main screen. */
    public static void proceed(MainActivity activity) {
        activity.finish();
    }

    /** Opens the system's screen where the user lets the app draw over other apps. */
    public static void requestOverlayPermission(MainActivity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dashboard gets no fixes while paused; FloatWindowService registers its own listener,
        // which passes fixes to the same GpsStatus.
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose; startLocationUpdates checks the permission again and
        // returns if it was denied.
        startLocationUpdates();
    }

    public void startLocationUpdates() {
        if (updating || !hasLocationPermission())
            return;
        // Seeds gpsEnabled with the provider's current state, since the listener callbacks change
        // it only when they fire.
        gpsStatus.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // the distance interval setting is the minimum distance; -1 (the default) is none
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
                Math.max(0, App.instance.getAppConfig().distanceInterval), gpsStatus);
        // Both registrations use the same GpsStatus object, so stopLocationUpdates must remove it
        // from both.
        locationManager.registerGnssStatusCallback(gpsStatus);
        updating = true;
    }

    public void stopLocationUpdates() {
        if (!updating)
            return;
        locationManager.removeUpdates(gpsStatus);
        locationManager.unregisterGnssStatusCallback(gpsStatus);
        updating = false;
    }

    public static class PermissionHelper {
        public final Context context;

        public PermissionHelper(Context context) {
            this.context = context;
        }

        /** The ones of these permissions that are not granted. */
        public String[] getDeniedPermissions(String[] permissions) {
            List<String> denied = new ArrayList<>();
            // Checks each permission in the given order and keeps that order in the result; an
            // empty array in gives an empty array out.
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    denied.add(permission);
            return denied.toArray(new String[0]);
        }
    }
}
