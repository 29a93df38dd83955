package shared.ui;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Toasts and the settings the screens read directly.
 */
public class ToastUtil {

    /** Whether the background mode shows the floating speed window; on unless turned off. */
    public static boolean isFloatWindowEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("float_window_enabled", true);
    }
}
