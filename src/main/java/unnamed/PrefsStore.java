/*
 * Wraps SharedPreferences so callers never see exceptions. Failed writes are logged, and failed
 * reads return the caller's default.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

public class PrefsStore {
  public SharedPreferences prefs;

  public PrefsStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public void putString(String key, String value) {
    try {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      // commit writes synchronously, blocking until the value is stored.
      editor.commit();
    } catch(Exception e) {
      Log.e("SharedPreferenceWrapper", "putString error!!key:" + key, e);
    }

  }

  public String getString(String key, String default_value) {
    try {
      return prefs.getString(key, default_value);
    } catch(Exception e) {
    }
    // Reached when prefs is null or the stored value is not a String.
    return default_value;
  }
}
