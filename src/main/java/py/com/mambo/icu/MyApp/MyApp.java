package py.com.mambo.icu.MyApp;

import android.app.Application;

import net.danlew.android.joda.JodaTimeInitializer;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

/**
 * Creates the app's one Ctx before any activity or service starts.
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads Joda's time zone data from the app's resources. In android.joda 2.10.9
        // JodaTimeAndroid.init does nothing: this initializer normally runs from the
        // androidx.startup provider of the library's manifest, which is not merged here.
        new JodaTimeInitializer().create(this);
        CtxSingleton.getInstance().ctx = new Ctx(this);
    }
}
