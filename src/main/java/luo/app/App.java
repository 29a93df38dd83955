package luo.app;

import android.app.Application;

import core.data.AppConfig;
import unnamed.ContextHolder;

/**
 * The application: holds the one AppConfig that every screen reads, under the names the files use
 * (App.instance, App.appComponent, App.Companion).
 */
public class App extends Application {
    public static App instance;
    public static App appComponent;
    public static final Companion Companion = new Companion();

    public AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = this;
        config = new AppConfig(this);
        synchronized (ContextHolder.lock) {
            ContextHolder.instance = new ContextHolder(this);
        }
    }

    public AppConfig getConfig() {
        return config;
    }

    public AppConfig getAppConfig() {
        return config;
    }

    public static class Companion {
        public AppConfig getSettings() {
            return instance.config;
        }

        public AppConfig getInstance() {
            return instance.config;
        }
    }
}
