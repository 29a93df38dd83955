package luo.speedometergps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import core.gps.GpsStatus;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * The main window: the live dashboard, fed by GPS fixes and GNSS status while it is in front.
 */
public class MainActivity extends AppCompatActivity {
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public LocationManager locationManager;
    public GpsStatus gpsStatus;
    public boolean updating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsStatus = App.instance.getAppConfig().getGpsStatus();
        if (!hasLocationPermission())
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 0);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startLocationUpdates();
    }

    public void startLocationUpdates() {
        if (updating || !hasLocationPermission())
            return;
        gpsStatus.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsStatus);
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
}
