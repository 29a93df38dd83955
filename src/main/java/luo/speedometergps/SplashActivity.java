package luo.speedometergps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.ui.SplashNavigator;

/**
 * The launcher: shows the splash window for a moment, then SplashNavigator opens MainActivity.
 */
public class SplashActivity extends Activity {
    public static final long DELAY_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(luo.speedometergpspro.huawei.R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(this), DELAY_MS);
    }
}
