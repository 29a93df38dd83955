/*
 * Holds the application context in a shared instance that DeviceSessionPrefs reads under this
 * class's lock.
 */
package unnamed;

import android.content.Context;

public class ContextHolder {
  public Context appContext;

  public static final Object lock = new Object();
  public static ContextHolder instance;

  public ContextHolder(Context context) {
    appContext = context.getApplicationContext();
  }
}
