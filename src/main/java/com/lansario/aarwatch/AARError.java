package com.lansario.aarwatch;

import java.util.Map;

/**
 * What the watchdog reports when the UI thread stays blocked: its stack trace is the main
 * thread's, and with all threads reported each other live thread's stack is added as a
 * suppressed Throwable named after that thread.
 */
public class AARError extends Error
{
    AARError(Thread mainThread, long blockedMillis, boolean allThreads)
    {
        super("Application not responding: " + mainThread.getName() + " blocked for " + blockedMillis + " ms");
        setStackTrace(mainThread.getStackTrace());

        if (allThreads)
        {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
            {
                if (entry.getKey() != mainThread)
                {
                    Throwable thread = new Throwable(entry.getKey().getName() + " (" + entry.getKey().getState() + ")");
                    thread.setStackTrace(entry.getValue());
                    addSuppressed(thread);
                }
            }
        }
    }
}
