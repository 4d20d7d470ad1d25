/*
 * Wraps one private preferences file in a lazily created, process-wide singleton, so every caller
 * reads and writes the same store through typed int and string accessors. Every write goes through
 * apply, which updates the in-memory values at once and saves them to disk in the background.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences, stored under AppUtil.USER_PREFS.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        // Takes the application context, so the stored preferences are never tied to whatever
        // context, such as an activity, first called getInstance.
        preferences = context.getApplicationContext().getSharedPreferences(AppUtil.USER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling it for the first time cannot each build an instance; the
     * context passed on any later call is ignored.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    /**
     * Returns -1 when nothing is stored under the key.
     */
    public int getInt(String key) {
        // A stored value of -1 cannot be told apart from a missing key.
        return preferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clearValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
