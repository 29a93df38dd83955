package app.ui.map;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.GoogleMap;

/**
 * Whether the route maps show the map itself (the "show_map" setting, on unless turned off).
 */
public class MapViewUtils {

    /** Whether the device shows the night theme. */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isMapVisible(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_map", true);
    }

    public static void setMapVisibility(Context context, MapView mapView, int visibility) {
        if (mapView != null)
            mapView.setVisibility(visibility);
    }

    /** On the Google map a hidden map shows no tiles, only what is drawn on it; null is skipped. */
    public static void setMapVisibility(Context context, GoogleMap map, int visibility) {
        if (map == null)
            return;
        if (visibility != android.view.View.VISIBLE)
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
        else if (map.mapType == GoogleMap.MAP_TYPE_NONE)
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
}
