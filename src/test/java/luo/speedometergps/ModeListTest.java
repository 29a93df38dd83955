/*
 * Drives MainActivity's mode list, the dialog that a back press opens, and checks what each of its
 * three entries does under different permission and preference states. openMain grants location
 * and builds a fresh activity before each test, pick opens the list and taps one row, and the
 * tests then read the started service, the started activity, the shown fragment or the activity's
 * finishing flag. The last test runs FloatWindowService alone with a simulated fix and checks the
 * speed it shows and the view it adds to the window manager.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import luo.floatingwindow.FloatWindowService;

@RunWith(RobolectricTestRunner.class)
public class ModeListTest {
    Application app;
    MainActivity activity;

    @Before
    public void openMain() {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the activity is built, so it starts as if
        // the user had already allowed location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Back, then a tap on item `position` of the mode list. */
    void pick(int position) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = findList(dialog);
        // The list must hold exactly three rows; the tests use positions 0, 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(position), position, position);
        // Running the main looper lets the click handler and anything it posts finish before the
        // dialog and activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Breadth-first walk of the dialog's view tree from the decor view; it returns the ListView
     * nearest the root, or null when the tree holds none.
     */
    static ListView findList(AlertDialog dialog) {
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof ListView)
                return (ListView) view;
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        return null;
    }

    Intent startedService() {
        // Each call takes the next recorded service start off Robolectric's queue, so it returns
        // null when nothing was started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pickZeroLeaves() {
        pick(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickOneWithOverlayPermissionStartsTheWindowAndLeaves() {
        ShadowSettings.setCanDrawOverlays(true);
        pick(1);
        assertEquals(FloatWindowService.class.getName(), startedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickOneWithoutOverlayPermissionAsksForItAndStays() {
        ShadowSettings.setCanDrawOverlays(false);
        pick(1);
        // Without overlay permission the app opens the system screen for that permission instead
        // of starting the window.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(startedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickTwoWithBackgroundPermissionDeniedExplainsThenAsks() {
        // Only fine and coarse location were granted in openMain, so background location is still
        // missing here.
        pick(2);
        DialogFragment explanation = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LocationBackgroundRequireDialogFragment");
        assertNotNull(explanation);
        assertFalse(activity.isFinishing());
        ((androidx.appcompat.app.AlertDialog) explanation.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must lead to a runtime request whose first permission is background
        // location.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickTwoWithBackgroundPermissionStartsTheEnabledWindowAndFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        pick(2);
        assertEquals(FloatWindowService.class.getName(), startedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickTwoWithTheWindowTurnedOffOnlyFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // commit writes the preference at once, so the mode list reads it as off when the row is
        // tapped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("float_window_enabled", false).commit();
        pick(2);
        assertNull(startedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingWindowShowsTheCurrentSpeed() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The service gets EXTRA_SHOW set and is taken through onCreate and onStartCommand with
        // flags 0 and start id 1.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class,
                new Intent(app, FloatWindowService.class).putExtra(FloatWindowService.EXTRA_SHOW, true)).create().startCommand(0, 1).get();
        shadowOf(locationManager).simulateLocation(MainActivityTest.fix(30.0, 120.0, 0, 10f));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView speed = service.speedView;
        // 36.0 km/h is 10 × 3.6, the m/s to km/h factor applied to the fix's last argument of 10.
        assertEquals("36.0 km/h", speed.getText().toString());
        ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);
        assertTrue(windows.getViews().contains(speed));
        // onDestroy must take the speed view back out of the window manager.
        service.onDestroy();
        assertFalse(windows.getViews().contains(speed));
    }
}
