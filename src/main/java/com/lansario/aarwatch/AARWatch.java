package com.lansario.aarwatch;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Not-responding watchdog: every interval it posts a tick to the main looper and sleeps. While
 * that tick stays unrun, the UI thread has been blocked for the intervals slept since it was
 * posted; the interceptor is asked on each such check and, once it answers 0 or less, the
 * listener gets one AARError for that block.
 */
public class AARWatch extends Thread
{
    public interface AARListener
    {
        void onAppNotResponding(AARError error);
    }

    public interface InterruptionListener
    {
        void onInterrupted(InterruptedException exception);
    }

    public interface AARInterceptor
    {
        /**
         * Returns how much longer the block may last before it is reported; 0 or less reports it.
         */
        long intercept(long delta);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int interval;
    private boolean reportAllThreads = false;
    private boolean ignoreDebugger = false;
    private AARListener aarListener;
    private InterruptionListener interruptionListener;
    private AARInterceptor aarInterceptor;

    /**
     * Set by the tick once the main looper has run it.
     */
    private volatile boolean tickServed = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickServed = true;
        }
    };

    public AARWatch(int interval)
    {
        super("AARWatch");
        this.interval = interval;
    }

    public void setReportAllThreads()
    {
        this.reportAllThreads = true;
    }

    public void setIgnoreDebugger(boolean ignoreDebugger)
    {
        this.ignoreDebugger = ignoreDebugger;
    }

    public void setAARListener(AARListener listener)
    {
        this.aarListener = listener;
    }

    public void setInterruptionListener(InterruptionListener listener)
    {
        this.interruptionListener = listener;
    }

    public void setAARInterceptor(AARInterceptor interceptor)
    {
        this.aarInterceptor = interceptor;
    }

    @Override
    public void run()
    {
        long blocked = 0;
        boolean reported = false;

        while (true)
        {
            if (tickServed)
            {
                blocked = 0;
                reported = false;
                tickServed = false;
                mainHandler.post(tick);
            }

            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e)
            {
                interruptionListener.onInterrupted(e);
                return;
            }

            if (tickServed)
            {
                continue;
            }

            blocked += interval;

            if (reported || (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())))
            {
                continue;
            }

            if (aarInterceptor.intercept(blocked) <= 0)
            {
                reported = true;
                aarListener.onAppNotResponding(new AARError(Looper.getMainLooper().getThread(), blocked, reportAllThreads));
            }
        }
    }
}
