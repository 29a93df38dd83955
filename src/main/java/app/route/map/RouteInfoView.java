/*
 * Builds the moving arrow's info window by inflating a layout into this LinearLayout, then keeps a
 * direct reference to each of its text views and to the vehicle image. Callers format every value
 * as text themselves and pass it to the setters, which only replace what a view shows.
 */
package app.route.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedometergpspro.huawei.R;

/**
 * The info window of the moving arrow: the point's place in the track and its values.
 */
public class RouteInfoView extends LinearLayout {
    /**
     * These are final and public, so callers may style the views directly; each is looked up once
     * in the constructor.
     */
    public final TextView titleView, durationView, speedView, altitudeView, distanceView, latView, lngView;
    public final ImageView vehicleImage;

    /**
     * inflate attaches the layout's views to this view, so the findViewById lookups below must
     * come after it, or they would find nothing.
     */
    public RouteInfoView(Context context) {
        super(context);
        inflate(context, R.layout.infowindow_current_point_google, this);
        titleView = findViewById(R.id.title);
        durationView = findViewById(R.id.content_duration);
        speedView = findViewById(R.id.content_speed);
        altitudeView = findViewById(R.id.content_altitude);
        distanceView = findViewById(R.id.content_distance);
        latView = findViewById(R.id.content_lat);
        lngView = findViewById(R.id.content_lng);
        vehicleImage = findViewById(R.id.vehicle_image);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDuration(String duration) {
        durationView.setText(duration);
    }

    public void setSpeed(String speed) {
        speedView.setText(speed);
    }

    public void setAltitude(String altitude) {
        altitudeView.setText(altitude);
    }

    public void setDistance(String distance) {
        distanceView.setText(distance);
    }

    public void setLat(String lat) {
        latView.setText(lat);
    }

    public void setLng(String lng) {
        lngView.setText(lng);
    }

    public void setVehicleImage(Bitmap bitmap) {
        vehicleImage.setImageBitmap(bitmap);
    }
}
