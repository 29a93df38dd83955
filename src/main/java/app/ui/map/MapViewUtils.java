package app.ui.map;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.mapapi.map.MapView;

/**
 * Whether the route maps show the map itself (the "show_map" setting, on unless turned off).
 */
public class MapViewUtils {

    public static boolean isMapVisible(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_map", true);
    }

    public static void setMapVisibility(Context context, MapView mapView, int visibility) {
        if (mapView != null)
            mapView.setVisibility(visibility);
    }
}
