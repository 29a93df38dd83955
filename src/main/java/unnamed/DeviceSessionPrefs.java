/*
 * Lazily creates one shared preferences wrapper over a private preferences file. On Android N and
 * later it uses device-protected storage, so the file can be read before the user unlocks the
 * device. Callers get the instance through getInstance and read or write through its PrefsStore.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class DeviceSessionPrefs {
  public PrefsStore store;

  public static final Object lock = new Object();
  public static DeviceSessionPrefs instance;

  public DeviceSessionPrefs(Context context) {
    SharedPreferences prefs = null;

    try {
      Context deviceContext = context;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        deviceContext = context.createDeviceProtectedStorageContext();
      }

      prefs = deviceContext.getSharedPreferences("DeviceSessionDrmSDK_V1", Context.MODE_PRIVATE);
    } catch(Exception e) {
      Log.e("SharedPreferenceWrapper", "getSharedPreference error");
    }

    // If opening fails, the store wraps null, so later PrefsStore calls fall into their catch
    // blocks.
    store = new PrefsStore(prefs);
  }

  public static DeviceSessionPrefs getInstance() {
    synchronized (lock) {
      if (instance == null) {
        ContextHolder holder;
        // ContextHolder.instance must already be set here, or reading appContext throws
        // NullPointerException.
        synchronized (ContextHolder.lock) {
          holder = ContextHolder.instance;
        }
        instance = new DeviceSessionPrefs(holder.appContext);
      }

      return instance;
    }
  }
}
