/*
 * Robolectric tests that drive UnityInitializer the way a game script would, then check what lands
 * in shared preferences and what reaches a loopback HTTP server. setUp clears the three singletons
 * by reflection before building a fresh activity, so each test starts a new launch over its own
 * preferences. setUpGame must run before any error is posted, so that reports carry the device,
 * scene and level fields. The server handler queues request bodies for nextReport to read, and
 * awaitCleared polls until an upload has emptied its log key. trapExit turns System.exit into an
 * exception, and tearDown undoes both the trap and the server.
 */
package com.lansario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.github.anrwatchdog.ANRWatchDog;
import com.lansario.pref.AppPreferences;
import com.lansario.utilities.Global;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityInitializerTest
{
    private Activity activity;
    private SharedPreferences prefs;
    private HttpServer server;
    /**
     * The server's handler thread fills this queue and the test thread drains it, so a blocking
     * queue lets poll wait for a report.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    /**
     * The singletons keep the first Context for the process; each test starts them afresh over its
     * own Robolectric application.
     */
    static void resetSingletons() throws Exception
    {
        // Each class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        for (Class<?> singleton : new Class<?>[] {UnityInitializer.class, MyExceptionHandler.class, AppPreferences.class})
        {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the receiver passed to set is null.
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception
    {
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This opens the same file name that AppPreferences uses, so the test reads what the
        // library wrote.
        prefs = activity.getSharedPreferences(Global.SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown()
    {
        // This runs even when trapExit was not called; setting null is allowed because the trap's
        // checkPermission accepts every permission.
        System.setSecurityManager(null);
        if (server != null)
        {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Global.killCurrentProcess ends with System.exit: make that throw a SecurityException
     * instead, so the test's JVM lives on. tearDown lifts it.
     */
    private static void trapExit()
    {
        System.setSecurityManager(new SecurityManager() {
            // Left empty, this lets every other permission through, including the
            // setSecurityManager call in tearDown; only exit is refused.
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * A loopback report server that keeps each body it receives and answers 200; returns its URL.
     */
    private String startReportServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody())
            {
                // ISO_8859_1 maps every byte to one char, so decoding any body succeeds.
                reports.add(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String nextReport() throws InterruptedException
    {
        // This waits at most 10 s; a timeout returns null and fails the test with the message
        // below.
        String report = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", report);
        return report;
    }

    private void awaitCleared(String key) throws InterruptedException
    {
        // This polls up to 100 times at 50 ms, so about 5 s; the "" default makes a missing key
        // count as cleared.
        for (int i = 0; i < 100 && !prefs.getString(key, "").isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertEquals("", prefs.getString(key, ""));
    }

    private void setUpGame(UnityInitializer unity, String reportUrl)
    {
        // "device-1" is what the report test later expects as uniqueDeviceId.
        unity.SaveStatistics("device-1", "app-1", 4096, 8, "arm64", 1080, 2400, 420f, "Mali", "ARM", 2048, 8192);
        // Only the third argument is set; it points uploads at the test's server.
        unity.StartListening("", "", reportUrl);
        unity.CurrentLoadedScene(activity, "Forest", "3", "1,2,3");
    }

    private static long waitTime(UnityInitializer initializer) throws Exception
    {
        // waitTime is private, so it is read by reflection.
        Field waitTime = UnityInitializer.class.getDeclaredField("waitTime");
        waitTime.setAccessible(true);
        return waitTime.getLong(initializer);
    }

    @Test
    public void firstLaunchGetsTheShorterBudgetAndLaterLaunchesTheLonger() throws Exception
    {
        Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();

        UnityInitializer first = UnityInitializer.getInstance(activity);

        // On the first launch the budget is 3000 and isFirstBoot is moved from its default to 2.
        assertEquals(3000, waitTime(first));
        assertEquals(2, AppPreferences.getInstance(activity).getInt("isFirstBoot", 1));
        // This package is not listed: the crash handler stays off.
        assertSame(handlerBefore, Thread.getDefaultUncaughtExceptionHandler());

        // The preferences survive the reset, so the second getInstance sees the stored counters
        // and counts a later launch, giving 4000 and a launch count of 2.
        resetSingletons();
        UnityInitializer second = UnityInitializer.getInstance(activity);

        assertEquals(4000, waitTime(second));
        assertEquals(2, prefs.getInt(Global.current_launch_count, -1));
    }

    @Test
    public void testSleepBlocksTheUiThreadPastTheBudgetSoTheWatchdogReports() throws Exception
    {
        UnityInitializer unity = UnityInitializer.getInstance(activity);
        // Under Robolectric the package is not listed, so this test runs its own watchdog, set up
        // as getInstance sets up one on a later launch.
        CountDownLatch reported = new CountDownLatch(1);
        ANRWatchDog watchDog = new ANRWatchDog(500);
        watchDog.setANRListener(error -> reported.countDown());
        // The interceptor gets the time the thread has been blocked and returns 4000 minus it,
        // which matches the later-launch budget of 4000 asserted above.
        watchDog.setANRInterceptor(delta -> 4000 - delta);
        watchDog.start();
        try
        {
            unity.TestSleep(activity);
            // A count of 0 means the listener fired while TestSleep held the thread.
            assertEquals(0, reported.getCount());
        }
        finally
        {
            // Interrupting ends the watchdog thread, so it does not outlive the test.
            watchDog.interrupt();
        }
    }

    @Test
    public void aNonFatalErrorIsStoredWithItsContextUploadedAndCleared() throws Exception
    {
        UnityInitializer unity = UnityInitializer.getInstance(activity);
        setUpGame(unity, startReportServer());

        unity.PostNonFatalError("trace-1", false);

        String report = nextReport();
        // Each field is wrapped in "&" so that it cannot match inside another value;
        // unlockedLevels has no trailing "&", so it matches whether or not a field follows it.
        for (String field : new String[] {"&error_log=trace-1&", "&errorType=nonfatal&", "&sceneName=Forest&",
                "&loadedLevel=3&", "&unlockedLevels=1,2,3", "&launchCount=1&", "&uniqueDeviceId=device-1&"})
        {
            assertTrue(field + " in " + report, report.contains(field));
        }
        // The log is cleared only after the upload succeeds.
        awaitCleared("nonfatal_log");
    }

    @Test
    public void reportTimesAreStoredInGmtOnThe24HourClock()
    {
        SharedPreferences.Editor editor = prefs.edit();
        // 2024-01-02 13:05:00 GMT
        UnityInitializer.storeLog(prefs, editor, "fatal", "trace", new Date(1704200700000L));
        // commit writes synchronously, so the read below sees the value; the expected "13" shows a
        // 24-hour hour field.
        editor.commit();

        assertEquals("2024-01-02 13:05:00", prefs.getString("fatal_gmtTime", ""));
    }

    @Test
    public void aFailedUploadKeepsTheLogAndACallWithin30sIsDroppedUnlessForced() throws Exception
    {
        // The socket is closed when the try block ends, so nothing listens on this port and
        // uploads to it fail.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = socket.getLocalPort();
        }
        UnityInitializer unity = UnityInitializer.getInstance(activity);
        setUpGame(unity, "http://127.0.0.1:" + closedPort + "/");

        unity.PostNonFatalError("first", false);
        // The pause lets the failed upload finish; the log is kept for a later try.
        Thread.sleep(1000);
        assertEquals("first", prefs.getString("nonfatal_log", ""));

        // Within 30 s of the last call an unforced post is dropped, so "first" stays; the forced
        // post below replaces it.
        unity.PostNonFatalError("second", false);
        assertEquals("first", prefs.getString("nonfatal_log", ""));

        unity.PostNonFatalError("third", true);
        assertEquals("third", prefs.getString("nonfatal_log", ""));
    }

    @Test
    public void anUncaughtExceptionStoresAFatalReportThatTheNextUploadSendsFirst() throws Exception
    {
        UnityInitializer unity = UnityInitializer.getInstance(activity);
        setUpGame(unity, startReportServer());

        Thread.UncaughtExceptionHandler handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // The crash handler ends the process, so trapExit must be in place before the thread
        // starts; join is bounded at 5 s.
        MyExceptionHandler.setHandler(activity);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("fatal-boom");
        });
        trapExit();
        try
        {
            crashing.start();
            crashing.join(5000);
        }
        finally
        {
            // This restores the old default and removes any per-thread MyExceptionHandler, so no
            // later test runs into it.
            Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread.getUncaughtExceptionHandler() instanceof MyExceptionHandler)
                {
                    thread.setUncaughtExceptionHandler(null);
                }
            }
        }

        assertTrue(prefs.getString("fatal_log", "").contains("IllegalStateException: fatal-boom"));
        assertEquals("Forest", prefs.getString("current_scene_fatal", ""));
        // A launch count of 1 is stored, because each test begins as a first launch.
        assertEquals(1, prefs.getInt("current_launch_count_fatal", -1));

        // The post is forced so the 30 s rule cannot drop it; the stored fatal report is sent
        // before this one.
        unity.PostNonFatalError("trace-2", true);

        String fatal = nextReport();
        assertTrue(fatal, fatal.contains("fatal-boom") && fatal.contains("&errorType=fatal&") && fatal.contains("&sceneName=Forest&"));
        assertTrue(nextReport().contains("&error_log=trace-2&"));
        awaitCleared("fatal_log");
    }

    @Test
    public void readyToCloseEndsTheProcessAfterItsDelayUnlessCancelled()
    {
        UnityInitializer unity = UnityInitializer.getInstance(activity);
        // The shadow looper lets the test move the main looper's clock forward by hand.
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        trapExit();

        unity.ReadyToClose(activity, 1000);
        unity.CancelToClose(activity);
        // The close was cancelled, so idling past its delay must not exit.
        mainLooper.idleFor(Duration.ofSeconds(2));

        unity.ReadyToClose(activity, 1000);
        mainLooper.idleFor(Duration.ofMillis(999));
        // After 999 ms nothing has run; the last 1 ms reaches 1000 ms, and the trapped exit
        // surfaces as a SecurityException.
        assertThrows(SecurityException.class, () -> mainLooper.idleFor(Duration.ofMillis(1)));
    }
}
