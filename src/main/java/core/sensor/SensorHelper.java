package core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import luo.app.App;

/**
 * The compass: turns the rotation vector sensor's readings into a heading in degrees (0 = north)
 * for its listener. The views register and unregister it themselves. Without that sensor, the GPS
 * state hands the listener the heading of each fix instead.
 */
public class SensorHelper implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public boolean registered = false;
    public OnHeadingListener headingListener;
    public final float[] rotation = new float[9];
    public final float[] orientation = new float[3];

    public SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null)
            App.instance.getAppConfig().getGpsStatus().gpsCompasses.add(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float heading = (float) Math.toDegrees(orientation[0]);
        if (heading < 0)
            heading += 360;
        if (headingListener != null)
            headingListener.onHeadingChanged(heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnHeadingListener {
        void onHeadingChanged(float heading);
    }
}
