/*
 * Robolectric tests drive the setup screen as a user does: open it from the main screen's menu,
 * tap a row, tap a button in the bottom sheet that row opens, then check the stored preference,
 * the row's text and what other screens do with the choice. openSetup, or an ActivityController,
 * builds the screens. choose or chooseAfterRecreation does the taps and runs the main looper after
 * each one. stored reads the default preferences back. Before any screen is built, fresh resets
 * the track data and grants fine location.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.route.map.RouteMapFragment;
import app.trackdetail.Tracks;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.huawei.R;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Before
    public void fresh() {
        // Tracks.reset runs before each test so that each one starts from the same track data.
        Tracks.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the setup screen from the main screen's menu. */
    static SetupFragment openSetup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_setup);
        // The intent that the menu click started is passed on, so SetupActivity gets the same
        // extras it would get in the app.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SetupActivity.class, intent).setup().get().fragment;
    }

    /** Taps a setup row, then a button of the bottom sheet it opens. */
    static void choose(SetupFragment setup, int row, String dialogTag, int button) {
        // Robolectric's SystemClock.sleep moves the simulated clock forward one second instead of
        // blocking, so the tap comes a second after any earlier one.
        SystemClock.sleep(1000);
        setup.getView().findViewById(row).performClick();
        // Running the looper commits the fragment transaction that shows the sheet; without it
        // findFragmentByTag returns null and the cast dialog is null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) setup.getChildFragmentManager().findFragmentByTag(dialogTag);
        dialog.getDialog().findViewById(button).performClick();
        // The second idle lets the button's work (saving, updating the row text) run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int stored(String key) {
        // A key that was never written reads as -99, so an assert on it fails instead of matching
        // a default such as 0.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(key, -99);
    }

    @Test
    public void choosingBaiduAndAnIntervalIsStoredShownAndUsed() {
        SetupFragment setup = openSetup();
        // Before any choice the rows read "Google map" and "Default".
        assertEquals("Google map", setup.mapProviderView.getText().toString());
        assertEquals("Default", setup.distanceIntervalView.getText().toString());

        choose(setup, R.id.setup_map_provider, "MapProviderDialog", R.id.ib_baidu_map);
        // After Baidu is picked, the preference and the in-memory app config both hold 1, and the
        // row text follows.
        assertEquals(1, stored("map_provider"));
        assertEquals(1, App.instance.getAppConfig().mapProvider);
        assertEquals("Baidu map", setup.mapProviderView.getText().toString());

        // Button d3 of the interval sheet stores 20 and shows "20 m".
        choose(setup, R.id.setup_distance_interval, "DistanceIntervalDialog", R.id.d3);
        assertEquals(20, stored("distance_interval"));
        assertEquals("20 m", setup.distanceIntervalView.getText().toString());

        // The route of a newly inserted track must open in a RouteMapFragment once Baidu is the
        // stored provider.
        int id = Tracks.insert("Ride", "2024-05-02 08:00:00", 1f, "00:01:00");
        assertTrue(RouteBaiduTest.open(id).fragment instanceof RouteMapFragment);

        // A new main screen reads the stored interval: its first GPS request must ask for a 20 m
        // minimum update distance, compared with a delta of 0.
        Robolectric.buildActivity(MainActivity.class).setup();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(20f, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);
    }

    /** Opens a sheet, recreates the screen as a rotation does, then taps a button of the restored sheet. */
    static SetupFragment chooseAfterRecreation(ActivityController<SetupActivity> controller, int row, String dialogTag, int button) {
        // Before recreation the fragment is looked up in fragment_host instead of the activity's
        // field, the same way as after it.
        SetupFragment setup = (SetupFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        SystemClock.sleep(1000);
        setup.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the screen between the row tap and the button tap checks that the fragment
        // manager restores the sheet under the same tag, and that its button still reaches the new
        // fragment.
        controller.recreate();
        // The old fragment instance is gone after recreate, so it is looked up again and returned
        // for the asserts.
        setup = (SetupFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        DialogFragment dialog = (DialogFragment) setup.getChildFragmentManager().findFragmentByTag(dialogTag);
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return setup;
    }

    @Test
    public void theSheetsWorkAfterTheScreenIsRecreated() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_setup);
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        SetupFragment setup = chooseAfterRecreation(controller, R.id.setup_map_provider, "MapProviderDialog", R.id.ib_baidu_map);
        assertEquals(1, stored("map_provider"));
        assertEquals("Baidu map", setup.mapProviderView.getText().toString());

        setup = chooseAfterRecreation(controller, R.id.setup_distance_interval, "DistanceIntervalDialog", R.id.d3);
        assertEquals(20, stored("distance_interval"));
        assertEquals("20 m", setup.distanceIntervalView.getText().toString());
    }

    @Test
    public void googleWithoutPlayServicesStoresBaidu() {
        // Robolectric has no Google Play services, so picking Google stores 1 and the row shows
        // "Baidu map".
        SetupFragment setup = openSetup();
        choose(setup, R.id.setup_map_provider, "MapProviderDialog", R.id.ib_google_map);
        assertEquals(1, stored("map_provider"));
        assertEquals("Baidu map", setup.mapProviderView.getText().toString());
    }
}
