package com.lansario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.lansario.utilities.Global;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Uncaught-exception handler that stores a fatal report and ends the process through
 * Global.killCurrentProcess instead of letting the exception reach any other handler.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Lazily created singleton, never cleared once set; installOnAllThreads compares handlers
     * against it by identity.
     */
    private static MyExceptionHandler instance;

    /**
     * Not synchronized, so two first calls on different threads could each create an instance;
     * callers here reach it from the UI thread or the constructing thread.
     */
    private static MyExceptionHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MyExceptionHandler(context);
        }

        return instance;
    }

    /**
     * Installs the handler now and again at 300, 700, 1400 and 2500 ms; always returns true. new
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one.
     */
    public static boolean setHandler(Context context)
    {
        // Makes sure instance is non-null before installOnAllThreads reads it.
        MyExceptionHandler.getInstance(context);

//        Install now and again after a few delays so threads started later are covered too
        installOnAllThreads();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                installOnAllThreads();
            }
        }, 300);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                installOnAllThreads();
            }
        }, 700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                installOnAllThreads();
            }
        }, 1400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                installOnAllThreads();
            }
        }, 2500);

        return true;
    }

    private static void installOnAllThreads()
    {
        //Apply to all threads
        try
        {
            // Only replaces the default handler when it differs, so repeated calls do no redundant
            // work.
            if (Thread.getDefaultUncaughtExceptionHandler() != instance)
            {
                Thread.setDefaultUncaughtExceptionHandler(instance);
            }

            // getAllStackTraces only lists threads alive at this moment, which is why setHandler
            // repeats the pass after delays.
            for(Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread != null && thread.getUncaughtExceptionHandler() != instance)
                {
                    thread.setUncaughtExceptionHandler(instance);
                }
            }
        }
        catch(Exception ex)
        {
            // A failure on one pass is only logged; the later delayed passes still run.
            ex.printStackTrace();
        }
    }

    private final Context context;

    private MyExceptionHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Stores e's stack trace with the scene and session context under the fatal keys, committed
     * to disk before the process ends; the next upload sends it.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        try
        {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));

            SharedPreferences prefs = context.getSharedPreferences(Global.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            UnityInitializer.storeLog(prefs, editor, "fatal", stackTrace.toString(), new Date());
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Global.killCurrentProcess();
    }
}
