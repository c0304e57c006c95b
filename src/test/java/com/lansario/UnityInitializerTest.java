package com.lansario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.lansario.pref.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UnityInitializerTest
{
    private Activity activity;

    /**
     * The singletons keep the first Context for the process; each test starts them afresh over its
     * own Robolectric application.
     */
    static void resetSingletons() throws Exception
    {
        for (Class<?> singleton : new Class<?>[] {UnityInitializer.class, MyExceptionHandler.class, AppPreferences.class})
        {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception
    {
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static long waitTime(UnityInitializer initializer) throws Exception
    {
        Field waitTime = UnityInitializer.class.getDeclaredField("waitTime");
        waitTime.setAccessible(true);
        return waitTime.getLong(initializer);
    }

    @Test
    public void firstLaunchGetsTheShorterBudgetAndLaterLaunchesTheLonger() throws Exception
    {
        Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

        UnityInitializer first = UnityInitializer.getInstance(activity);

        assertEquals(3000, waitTime(first));
        assertEquals(2, AppPreferences.getInstance(activity).getInt("isFirstBoot", 1));
        // This package is not listed: the crash handler stays off.
        assertSame(handlerBefore, Thread.getDefaultUncaughtExceptionHandler());

        resetSingletons();
        UnityInitializer second = UnityInitializer.getInstance(activity);

        assertEquals(4000, waitTime(second));
    }
}
