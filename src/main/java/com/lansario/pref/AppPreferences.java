package com.lansario.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansario.utilities.Global;

/**
 * Singleton over the shared preferences file named by Global.SHARED_PREFERENCES_FILE; the first
 * Context passed is kept for the process lifetime.
 */
public class AppPreferences
{
    private static AppPreferences instance;

    public static AppPreferences getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    private final SharedPreferences prefs;

    private AppPreferences(Context context)
    {
        this.prefs = context.getSharedPreferences(Global.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value)
    {
        // apply() changes the in-memory values at once, so getInt sees them straight away, and
        // writes the file to disk later in the background.
        prefs.edit().putInt(key, value).apply();
    }
}
