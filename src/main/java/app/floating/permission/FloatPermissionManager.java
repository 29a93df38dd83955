package app.floating.permission;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating window needs it).
 */
public class FloatPermissionManager {
    public static final FloatPermissionManager instance = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return instance;
    }

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
