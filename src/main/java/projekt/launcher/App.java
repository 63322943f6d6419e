package projekt.launcher;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherPrefs;
import com.android.launcher3.Utilities;

public class App extends Application {
    public static App instance;
    // The host that hands the launcher settings to static callers; the app itself.
    public static App appHost;
    public static SharedPreferences sharedPreferences;

    // All three names hold the same default preferences file.
    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public LauncherPrefs settings;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appHost = this;
        sharedPreferences = Utilities.getPrefs(this);
        prefs = sharedPreferences;
        preferences = sharedPreferences;
        settings = new LauncherPrefs(this);
        // The gesture defaults that the launcher reads are the ones the gesture settings show.
        PreferenceManager.setDefaultValues(this, R.xml.gestures_preferences, false);
        LauncherAppState.getInstance(this);
    }

    public LauncherPrefs getLauncherPrefs() {
        return settings;
    }
}
