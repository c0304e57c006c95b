package com.lansario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lansario.utilities.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * The start: plays a Unity game script's part (Unity can't be had here; Robolectric hosts the
 * activity) and prints what the library stored. Not part of the test suite; the README says how
 * to run it against the report server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample
{
    @Test
    public void play() throws InterruptedException
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UnityInitializer unity = UnityInitializer.getInstance(activity);
        unity.SaveStatistics("example-device-0001", "example-app", 3712, 8, "ARMv8 64-bit", 1080, 2340, 409.4f, "Adreno (TM) 640", "Qualcomm", 2048, 16384);
        // The report URL comes from the report.url system property and is empty when that is not
        // set.
        unity.StartListening("", "", System.getProperty("report.url", ""));
        unity.CurrentLoadedScene(activity, "MainMenu", "4", "1,2,3,4");
        unity.PostNonFatalError("java.lang.IllegalStateException: example\n\tat Game.Update()", false);

        // The upload runs on its own thread and clears the log once it went through.
        SharedPreferences prefs = activity.getSharedPreferences(Global.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // Waits at most 100 times 100 ms, about 10 s, for the log to clear.
        for (int i = 0; i < 100 && !prefs.getString(Global.PostLogKeys.nonfatal_log, "").isEmpty(); i++)
        {
            Thread.sleep(100);
        }

        System.out.println("== " + Global.SHARED_PREFERENCES_FILE);
        // A TreeMap sorts the keys so the printout has a stable order.
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet())
        {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
        System.out.println("upload " + (prefs.getString(Global.PostLogKeys.nonfatal_log, "").isEmpty() ? "went through" : "failed: the log stays"));
    }
}
