package luo.app;

import android.app.Application;

import core.data.AppConfig;
import unnamed.ContextHolder;

/**
 * The application: holds the one AppConfig that every screen reads through App.instance.
 */
public class App extends Application {
    public static App instance;

    public AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config = new AppConfig(this);
        synchronized (ContextHolder.lock) {
            ContextHolder.instance = new ContextHolder(this);
        }
    }

    public AppConfig getAppConfig() {
        return config;
    }
}
