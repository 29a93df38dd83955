package shared.ui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts and the settings the screens read directly.
 */
public class ToastUtil {

    /** Whether the background mode shows the floating speed window; on unless turned off. */
    public static boolean isFloatWindowEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("float_window_enabled", true);
    }

    /** Drive's root URL: the "drive_root_url" setting, Google's service unless set. */
    public static final String DRIVE_ROOT_URL = "https://www.googleapis.com/";

    /** A Drive client that acts for the signed-in account. */
    public static com.google.api.services.drive.Drive createDriveService(Context context,
            com.google.android.gms.auth.api.signin.GoogleSignInAccount account) {
        com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential =
                com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(
                        context, java.util.Collections.singleton(com.google.api.services.drive.DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        return new com.google.api.services.drive.Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(),
                com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("drive_root_url", DRIVE_ROOT_URL))
                .setApplicationName(context.getPackageName())
                .build();
    }

    /** An editor of the default settings. */
    public static android.content.SharedPreferences.Editor getEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastRes(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** Records a usage event (the log stands in for an analytics service). */
    public static void logEvent(String event, String value, Context context) {
        Log.i("event", event + "=" + value);
    }

    /** The chosen map provider: 0 Google (the default), 1 Baidu, 2 Huawei. */
    public static int getMapProvider(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("map_provider", 0);
    }
}
