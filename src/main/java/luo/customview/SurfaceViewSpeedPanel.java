package luo.customview;

import android.graphics.Color;

/**
 * The speed panel's colours for the maximum and the average speed.
 */
public class SurfaceViewSpeedPanel {
    public static int maxSpeedColor = Color.RED;
    public static int avgSpeedColor = Color.GREEN;
}
