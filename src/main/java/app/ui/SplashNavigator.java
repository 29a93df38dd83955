/*
 * Opens MainActivity from the splash screen and then finishes the splash activity, so Back from
 * the main screen does not return to it; as a Runnable it can be posted to run later.
 */
package app.ui;

import android.content.Intent;

import luo.speedometergps.MainActivity;
import luo.speedometergps.SplashActivity;

public class SplashNavigator implements Runnable {
    public final SplashActivity activity;

    public SplashNavigator(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
