/*
 * Checks that DeviceSessionPrefs' store works once the app has started. It writes and reads a
 * value, gets the caller's default for a missing key, and finds the value in the device-protected
 * preferences file "DeviceSessionDrmSDK_V1".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import luo.speedometergps.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceSessionPrefsTest {

    @Test
    public void theStoreWorksOnceTheAppHasStarted() {
        DeviceSessionPrefs.instance = null; // each test runs in a new application
        // A splash screen is built before getInstance is first called, so the store is used only
        // after the app has gone through its startup.
        Robolectric.buildActivity(SplashActivity.class).setup();

        DeviceSessionPrefs.getInstance().store.putString("session", "abc");
        assertEquals("abc", DeviceSessionPrefs.getInstance().store.getString("session", "none"));
        assertEquals("none", DeviceSessionPrefs.getInstance().store.getString("other", "none"));
        // Reading through a device-protected storage context shows that the value reached that
        // storage area, under the named file.
        Context deviceContext = RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext();
        assertEquals("abc", deviceContext.getSharedPreferences("DeviceSessionDrmSDK_V1", 0).getString("session", null));
    }
}
