package core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and live state. Settings are kept in the default SharedPreferences, one key
 * per setting.
 */
public class AppConfig {
    public final Context context;
    public final SharedPreferences prefs;

    public AppConfig(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }
}
