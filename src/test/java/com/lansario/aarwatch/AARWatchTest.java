package com.lansario.aarwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AARWatchTest
{
    private final List<AARError> errors = new ArrayList<>();
    private final CountDownLatch reported = new CountDownLatch(1);
    private final CountDownLatch interrupted = new CountDownLatch(1);
    private final AARWatch watch = new AARWatch(20);

    private void startWithBudget(final long budget)
    {
        watch.setReportAllThreads();
        watch.setIgnoreDebugger(true);
        watch.setAARListener(error -> {
            synchronized (errors)
            {
                errors.add(error);
            }
            reported.countDown();
        });
        watch.setInterruptionListener(e -> interrupted.countDown());
        watch.setAARInterceptor(delta -> budget - delta);
        watch.start();
    }

    @After
    public void stopWatch() throws InterruptedException
    {
        watch.interrupt();
        watch.join(5000);
    }

    @Test
    public void reportsOnceWhenTheMainLooperIsLeftUnservedPastTheBudget() throws Exception
    {
        startWithBudget(200);

        assertTrue(reported.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);

        synchronized (errors)
        {
            assertEquals(1, errors.size());
            AARError error = errors.get(0);
            // The main thread is this test's thread, waiting on the latch.
            assertTrue(Arrays.toString(error.getStackTrace()).contains(AARWatchTest.class.getName()));
            assertTrue(error.getSuppressed().length > 0);
        }
    }

    @Test
    public void doesNotReportWhileTheMainLooperIsServed() throws Exception
    {
        startWithBudget(500);

        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(1000);
        while (System.nanoTime() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(1, reported.getCount());
    }

    @Test
    public void anInterruptReachesTheInterruptionListenerAndEndsTheWatch() throws Exception
    {
        startWithBudget(200);
        watch.interrupt();

        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        watch.join(5000);
        assertFalse(watch.isAlive());
    }
}
