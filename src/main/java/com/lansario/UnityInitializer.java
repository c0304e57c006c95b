package com.lansario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.lansario.pref.AppPreferences;
import com.lansario.utilities.Global;
import com.lansario.utilities.NetworkClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton that sets up the not-responding watchdog, crash handler installation, non-fatal error
 * storage with upload, device statistics and a delayed self-close.
 */
public class UnityInitializer
{
    private static UnityInitializer instance;

    /**
     * The first Context passed is kept for the process lifetime; later calls ignore their
     * argument. Not synchronized.
     */
    public static UnityInitializer getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UnityInitializer(context);
        }

        return instance;
    }

    private Context context;
    private Handler closeHandler;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Checked by exact, case-sensitive packageName match; some entries appear more than once,
     * which does not change the result.
     */
    private final String[] allowedPackages = new String[]
    {
                "com.ibs.jailescape.prisonsurvival.stealthmission",
                "com.ibs.dinosaur.kingdom.battle.simulator",
                "com.ibs.americanhero.openworld.survivalshooting.fpsgames",
                "com.rlg.flying.tiger.bike.robot.transform",
                "com.rlg.mechanical.excavator.robot.flying.transforme",
                "com.multi.robot.games.army.truck.robot.cargame",
                "com.rlg.multirobot.dino.attackgames.flying.bike.transform",
                "com.ggv.grand.city.thug.crime.gangester",
                "com.miami.ropehero.amazing.superhero.grand.vegas.mafia",
                "com.rlg.future.robot.transform.car.racing",
                "com.rgs.free.bike.stunts.top.motocycle.racing.games",
                "com.gf.virtual.tiger.family.simulator.wildgames",
                "com.gf.offroad.driving.games",
                "com.gf.mega.ramps.games",

                "com.virtual.themother",

                "com.gf.rampcar.racing.stunts.extreme",
                "com.gp.stickmangames.cityconstruction.buildingmaker",
                "com.hgs.impossible.school.bus.simulator.tracks.driving.stunts",
                "com.ggv.grand.city.robbery.gangester.kill",
                "com.hgs.tuk.tu.rickshaw.megaramp.gtracing.stunts.free",
                "com.hgs.ambulance.stunt.driving.megaramp.racingstunts",
                "com.gf.projectrunway.cityairport.constructionbuilder",
                "com.gp.snow.city.construction.excavator",
                "com.hbg.spider.stickman.hero.gangster.crime.city",
                "com.mr.miami.rope.hero.spider.gangsters.games",

                "com.ib.survivallight.survivalchallenge.candychallenge.squid",
                "com.beetroot.survival.squid.impostor",
                "com.beetroot.christmas.squidgame",
                "com.boggy.kchallenge.cookie.carver.redlight.greenlight.squid",
                "com.boggy.squidgame.survivalchallenge.craftgames",

                "com.gf.busdriving.publictransport.citypassenger.drivinggames",

                "com.gf.oil.tanker.transport.offroad.truckdriver",
                "com.gp.angry.crocodile.simulator.attack.hunting.games",
                "com.gp.flying.oil.tanker.transport.truck.driver",
                "com.gf.washinggame.serviceworkshop.carwash",

                "com.rlg.heavy.excavator.robot.helicopter.transform.wars",
                "com.rlg.ball.robot.transform.bike.robotwar.transformation",
                "com.rlg.multi.robot.transform.jetgame.tankgames",
                "com.rlg.euro.train.robot.transform.traingames",
                "com.rlg.heavy.garbage.truck.robot.transform",

                "com.world.war2.reborn",

                "com.horserobotgame.robotgame.robot.transformgame.multirobots",
                "com.robot.tranform.game.transformation.war.robot.lionrobot.loin",

                "com.ur.poppy.hairchallenge.playtime",

                "com.mr.spider.ropehero.frog.gangstercrime",

                "com.hbg.horror.grand.gangster.theft.survival.crime.city",

                "com.fpsgun.gunshooter.offlinegames.snipergames.actiongames",

                "com.ibs.world.war.battlefield.ww2.shooter",

                "com.offlinebattleground.deerhunt",

                "com.ggv.grand.city.gangester.automafia",

                "com.ggv.grand.gangester.miamicrime",

                "com.ib.poppy.bankrobbery.playtimegames",

                "com.boggy.poppy.horror.play.time.chapterone",

                "com.unitedracing.superhero.car.racing.cargames",

                "com.ib.poppy.survival.squid.playtime",
                "com.gp.offroad.hill.trainsimulator",
                "com.gp.pilot.simulator.airplanegames",
                "com.hbg.horror.grand.gangster.theft.survival.crime.city",
                "com.hgs.extremeracing.citydriving.driftcar",
                "com.hgs.impossible.school.bus.simulator.tracks.driving.stunts",
                "com.hgs.tuk.tu.rickshaw.megaramp.gtracing.stunts.free",
                "com.hgs.ambulance.stunt.driving.megaramp.racingstunts",
                "com.gp.luxury.modern.car.parking.challenge.carparkingTypeamessage",
                "com.gp.offroad.carparking.master.car.drivinggames",
                "com.gf.mobile.car.wash.servicestation.workshop",
                "com.gf.car.wash.service.station.gas.station.garage",
                "com.army.robot.bus.tranform.multi.robot.transformation.game",
                "com.ves.virtual.pregnant.mothersimulator3d",
                "com.virtual.highschool.lifeofgirl.simulator",
                "com.veg.virtual.family.simulator.pet.games",
                "com.ves.moderncar.powerwashing.cleaning.game",
                "com.virtual.themother",
                "com.police.robot.bus.transform.robot.transformation.game",
                "com.obg.sniper.action.game.sniper.shooter.fps.bullet.free.gun.shooting.games",
                "com.sg.stickman.survival.games",
                "com.sg.supreme.stick.fighting.warrior.duelist.tournament",
                "com.sg.stickmangames.ragdoll.annihilation.destruction",
                "com.sg.stickman.desruction.annihilation",
                "com.us.army.truck.transport.games",
                "com.multi.power.wash.car.washing.games",
                "com.gf.crazy.car.race.cargames",
                "com.miami.ropehero.amazing.superhero.grand.vegas.mafia",
                "com.miami.ropehero.crime.city.angelhero",
                "com.mr.police.crime.city.gangster.game",
                "com.gf.crazy.car.race.cargames"
    };

    /**
     * Value returned by the watchdog interceptor, in milliseconds; 3000 on the first launch
     * recorded in AppPreferences and 4000 otherwise, until updateWaitTime changes it.
     */
    private long waitTime = 4000;
    private ANRWatchDog anrWatchDog;
    /**
     * -1 means no non-fatal error posted in this process yet; hasRecentNonFatal then returns false
     * because now - (-1) is far above 30000.
     */
    private long lastNonFatalTime = -1;

    private UnityInitializer(Context context)
    {
        this.context = context;

        AppPreferences appPreferences = AppPreferences.getInstance(this.context);
        // Default 1 makes a missing key count as first boot; it is set to 2 so only that one
        // launch gets the shorter wait.
        int isFirstBoot = appPreferences.getInt("isFirstBoot", 1);

        if (isFirstBoot == 1)
        {
            this.waitTime = 3000;
            appPreferences.putInt("isFirstBoot", 2);
        }

        // A single editor is reused for every write in this class, including from the upload
        // thread.
        this.prefs = this.context.getSharedPreferences("SHARED_PREFERENCES_FILE", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        // A new session starts with this launch; the first launch counts as 1.
        this.prefsEditor.putLong(Global.session_time, new Date().getTime());
        this.prefsEditor.putInt(Global.current_launch_count, prefs.getInt(Global.current_launch_count, 0) + 1);
        this.prefsEditor.apply();

        // The watchdog is set up even for packages outside the list, but started only after the
        // package check passes.
        anrWatchDog = new ANRWatchDog(500);
        anrWatchDog.setReportAllThreads();
        anrWatchDog.setIgnoreDebugger(true);

        anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Global.killCurrentProcess();
            }
        });

        anrWatchDog.setInterruptionListener(new ANRWatchDog.InterruptionListener() {
            @Override
            public void onInterrupted(InterruptedException e) {
                Global.killCurrentProcess();
            }
        });

        anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
            @Override
            public long intercept(long delta) {
                // Returns the remaining budget, e.g. waitTime 4000 and delta 1500 give 2500; reads
                // waitTime at call time, so updateWaitTime applies without restarting the
                // watchdog.
                return waitTime - delta;
            }
        });

        // For a package not in allowedPackages neither the crash handler nor the watchdog is
        // started.
        if (!isAllowedPackage())
        {
            return;
        }

        // With a null activity, installHandler calls setHandler directly on this thread, which
        // therefore needs a Looper.
        installHandler(null);

        anrWatchDog.start();
    }

    /**
     * Returns true when the package is listed, and also when any exception other than
     * NameNotFoundException is thrown or when NameNotFoundException is caught and logged.
     */
    private boolean isAllowedPackage()
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            for (String appPackage : allowedPackages)
            {
                if (packageInfo.packageName.equals(appPackage))
                {
                    return true;
                }
            }

            return false;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            //If the check throws, treat the package as allowed
            return true;
        }

        return true;
    }

    /**
     * Stores one non-fatal log with scene and session context, then starts an upload. Without
     * forceUpdate, calls within 30 s of the last stored one are dropped.
     */
    public void PostNonFatalError(String stackTraceLog, boolean forceUpdate)
    {
        if (forceUpdate || !hasRecentNonFatal())
        {
            Global.Log("ANRaaaPostNonF", stackTraceLog);

            try
            {
                Date now = new Date();
                // Set before formatting and saving, so the 30 s window starts even if the save
                // below fails.
                lastNonFatalTime = now.getTime();

                // Only the latest non-fatal is kept; a new one overwrites a log not yet uploaded.
                synchronized (this.prefsEditor)
                {
                    storeLog(this.prefs, this.prefsEditor, "nonfatal", stackTraceLog, now);
                    this.prefsEditor.apply();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs even when saving above failed, and also sends any pending fatal log.
            uploadStoredLogs();
        }
    }

    /**
     * Stores one log under the keys of its type, "fatal" or "nonfatal" (see Global.PostLogKeys),
     * with its time and the current scene and session context. The caller applies or commits.
     */
    static void storeLog(SharedPreferences prefs, SharedPreferences.Editor editor, String logType, String stackTraceLog, Date now)
    {
        // "Z" gives the device offset such as +0530; the time itself is formatted in GMT,
        // so the pair records both.
        String timeZone = new SimpleDateFormat("Z").format(now);
        SimpleDateFormat dateFormat = new SimpleDateFormat(Global.dbDateFormat);
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        String gmtTime = dateFormat.format(now);

        editor.putString(logType + "_log", stackTraceLog);
        editor.putString(logType + "_gmtTime", gmtTime);
        editor.putString(logType + "_timeZone", timeZone);

        editor.putString("current_scene_" + logType, prefs.getString(Global.current_scene_name, "_"));
        editor.putString("current_loaded_level_" + logType, prefs.getString(Global.current_loaded_level, "-1"));
        editor.putString("current_unlocked_levels_" + logType, prefs.getString(Global.current_unlocked_levels, "-1"));
        editor.putInt("current_launch_count_" + logType, prefs.getInt(Global.current_launch_count, -1));
        // Elapsed ms since the stored session start; if session_time is missing the
        // default 0 makes this the full epoch time.
        editor.putLong("session_time_" + logType, now.getTime() - prefs.getLong(Global.session_time, 0));
        editor.putLong("scene_session_time_" + logType, now.getTime() - prefs.getLong(Global.scene_session_time, 0));
    }

    private boolean hasRecentNonFatal()
    {
        long now = new Date().getTime();

        // The first check ignores a last time that lies in the future, such as after the clock was
        // moved back.
        return lastNonFatalTime <= now && now - lastNonFatalTime < 30000;
    }

    public void SetHandler(Activity activity)
    {
        installHandler(activity);
    }

    /**
     * Records the scene, its loaded level and the unlocked levels with the scene's start time for
     * later reports, and reinstalls the crash handler.
     */
    public void CurrentLoadedScene(Activity activity, String sceneName, String loadedLevel, String unlockedLevels)
    {
        this.prefsEditor.putString(Global.current_scene_name, sceneName);
        this.prefsEditor.putString(Global.current_loaded_level, loadedLevel);
        this.prefsEditor.putString(Global.current_unlocked_levels, unlockedLevels);
        this.prefsEditor.putLong(Global.scene_session_time, new Date().getTime());
        this.prefsEditor.apply();

        installHandler(activity);
    }

    /**
     * Runs setHandler on the UI thread when an activity is given, since setHandler needs a Looper
     * thread.
     */
    private void installHandler(Activity activity)
    {
        if (!isAllowedPackage())
        {
            return;
        }

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyExceptionHandler.setHandler(context);
                }
            });
        }
        else if (this.context != null)
        {
            MyExceptionHandler.setHandler(context);
        }
    }

    /**
     * Read by the watchdog interceptor on its next check.
     */
    public void updateWaitTime(long time)
    {
        this.waitTime = time;
    }

    /**
     * Keeps reportUrl, where NetworkClient.postErrorLog sends reports; the phone number and the
     * check URL are not used.
     */
    public void StartListening(String adminPhoneNumber, String crashInitializerCheckUrl, String reportUrl)
    {
        this.prefsEditor.putString(Global.report_url, reportUrl);
        this.prefsEditor.apply();
    }

    /**
     * Saves device and app details to the shared preferences file; nothing is sent from here.
     * Numbers are stored as strings.
     */
    public void SaveStatistics(String uniqueDeviceId, String appId, int sysMemory, int processorCount, String processorType, int swidth, int sheight, float sdpi, String gDeviceName, String gDeviceVendor, int gMemory, int maxTextureSize)
    {
        PackageManager pm = context.getPackageManager();
        int appVersionCode = -1;
        String appVersionName = "Unknown";

        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            // Narrowed to int, so a version code above Integer.MAX_VALUE would wrap.
            appVersionCode = (int)PackageInfoCompat.getLongVersionCode(packageInfo);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            String osVersionRelease = Build.VERSION.RELEASE;
            String deviceModel = Build.MODEL;
            String deviceManufacturer = Build.MANUFACTURER;
            String osLocale = Locale.getDefault().toString();

            TelephonyManager tm;

            if (this.context != null)
            {
                tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            else
            {
                tm = null;
            }

            String deviceType = "Phone";
            if (tm != null)
            {
                // A device with no phone radio is recorded as a tablet; an emulator then overrides
                // either label.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                {
                    deviceType = "Tablet";
                }
            }

            if (isEmulator())
            {
                deviceType = "Emulator_" + Build.MODEL;
            }

            this.prefsEditor.putString("appId", appId);
            this.prefsEditor.putString("appVersion", appVersionName);
            this.prefsEditor.putString("buildCode", "" + appVersionCode);
            this.prefsEditor.putString("osVersion", osVersionRelease);
            this.prefsEditor.putString("deviceModel", deviceModel);
            this.prefsEditor.putString("manufacture", deviceManufacturer);
            this.prefsEditor.putString("deviceType", deviceType);
            this.prefsEditor.putString("osLocale", osLocale);
            this.prefsEditor.putString("uniqueDeviceId", uniqueDeviceId);

            this.prefsEditor.putString("sysMemory", "" + sysMemory);
            this.prefsEditor.putString("processorCount", "" + processorCount);
            this.prefsEditor.putString("processorType", processorType);

            this.prefsEditor.putString("swidth", "" + swidth);
            this.prefsEditor.putString("sheight", "" + sheight);
            this.prefsEditor.putString("sdpi", "" + sdpi);

            this.prefsEditor.putString("gDeviceName", gDeviceName);
            this.prefsEditor.putString("gDeviceVendor", gDeviceVendor);
            this.prefsEditor.putString("gMemory", "" + gMemory);
            this.prefsEditor.putString("maxTextureSize", "" + maxTextureSize);

            this.prefsEditor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Uploads on a new background thread, fatal log first, then non-fatal. Each log is cleared
     * only when postErrorLog reports success, so a failed send is retried on the next call.
     */
    private void uploadStoredLogs()
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                Global.Log("ANRaaaPostLogs", "bef server");

                // An empty string marks no pending log; both default and cleared values use it.
                String fatalLogValue = UnityInitializer.this.prefs.getString("fatal_log", "");
                if (fatalLogValue != null && !fatalLogValue.isEmpty())
                {
                    NetworkClient networkClient = new NetworkClient(UnityInitializer.this.context);
                    boolean sentSuccess = networkClient.postErrorLog(
                            UnityInitializer.this.prefs,
                            fatalLogValue,
                            UnityInitializer.this.prefs.getString("fatal_gmtTime", ""),
                            UnityInitializer.this.prefs.getString("fatal_timeZone", ""),
                            "fatal",
                            UnityInitializer.this.prefs.getString("current_scene_fatal", "_"),
                            UnityInitializer.this.prefs.getString("current_loaded_level_fatal", "-1"),
                            UnityInitializer.this.prefs.getString("current_unlocked_levels_fatal", "-1"),
                            UnityInitializer.this.prefs.getInt("current_launch_count_fatal", -1),
                            UnityInitializer.this.prefs.getLong("session_time_fatal", 0),
                            UnityInitializer.this.prefs.getLong("scene_session_time_fatal", 0)
                    );

                    if (sentSuccess)
                    {
                        try
                        {
                            // Only the log text is cleared; its time and context keys are left in
                            // place and overwritten with the next log.
                            UnityInitializer.this.prefsEditor.putString("fatal_log", "");
                            UnityInitializer.this.prefsEditor.apply();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                String nonfatalLogValue = UnityInitializer.this.prefs.getString("nonfatal_log", "");
                if (nonfatalLogValue != null && !nonfatalLogValue.isEmpty())
                {
                    NetworkClient networkClient = new NetworkClient(UnityInitializer.this.context);
                    boolean sentSuccess = networkClient.postErrorLog(
                            UnityInitializer.this.prefs,
                            nonfatalLogValue,
                            UnityInitializer.this.prefs.getString("nonfatal_gmtTime", ""),
                            UnityInitializer.this.prefs.getString("nonfatal_timeZone", ""),
                            "nonfatal",
                            UnityInitializer.this.prefs.getString("current_scene_nonfatal", "_"),
                            UnityInitializer.this.prefs.getString("current_loaded_level_nonfatal", "-1"),
                            UnityInitializer.this.prefs.getString("current_unlocked_levels_nonfatal", "-1"),
                            UnityInitializer.this.prefs.getInt("current_launch_count_nonfatal", -1),
                            UnityInitializer.this.prefs.getLong("session_time_nonfatal", 0),
                            UnityInitializer.this.prefs.getLong("scene_session_time_nonfatal", 0)
                    );

                    if (sentSuccess)
                    {
                        try
                        {
                            synchronized (UnityInitializer.this.prefsEditor)
                            {
                                // A log stored while this one was being sent stays for the next upload.
                                if (nonfatalLogValue.equals(UnityInitializer.this.prefs.getString("nonfatal_log", "")))
                                {
                                    UnityInitializer.this.prefsEditor.putString("nonfatal_log", "");
                                    UnityInitializer.this.prefsEditor.apply();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private boolean isEmulator()
    {
        // Only the "generic" brand is treated as an emulator.
        return Build.BRAND.equalsIgnoreCase("generic");
    }

    /**
     * Schedules process exit after timeout ms on the UI thread; a new call replaces the pending
     * one rather than adding a second.
     */
    public void ReadyToClose(Activity activity, final long timeout)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (closeHandler == null)
                    {
                        closeHandler = new Handler();
                    }
                    else
                    {
                        try
                        {
                            closeHandler.removeCallbacks(killRunnable);
                        }
                        catch(Exception ex) {}
                    }

                    closeHandler.postDelayed(killRunnable, timeout);
                }
            });
        }
    }

    /**
     * Cancels a pending close and drops the Handler, so the next ReadyToClose creates a fresh one.
     */
    public void CancelToClose(Activity activity)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {

                    if (closeHandler != null)
                    {
                        try
                        {
                            closeHandler.removeCallbacks(killRunnable);
                        }
                        catch(Exception ex)
                        {

                        }

                        closeHandler = null;
                    }

                }
            });
        }
    }

    /**
     * Shared by ReadyToClose and CancelToClose; removeCallbacks matches by identity, so this must
     * stay one instance.
     */
    private Runnable killRunnable = new Runnable()
    {
        @Override
        public void run() {
            Global.killCurrentProcess();
        }
    };

    /**
     * Blocks the UI thread for 8 s, longer than either waitTime value, to trigger the watchdog.
     */
    public void TestSleep(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Never returns and blocks the UI thread until the process is killed.
     */
    public void InfiniteLoop(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                while(true)
                {

                }

            }
        });
    }

    /**
     * Shared between LockerThread and the delayed runnable in DeadLock.
     */
    private final Object lock = new Object();
    public class LockerThread extends Thread
    {
        private Activity activity;

        LockerThread(Activity activity)
        {
            setName("APP: Locker");
            this.activity = activity;
        }

        @Override
        public void run() {
            // Holds lock for its whole life and keeps queuing 8 s sleeps onto the UI thread.
            synchronized (lock) {
                while (true) {
                    TestSleep(activity);
                }
            }
        }
    }

    public void DeadLock(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LockerThread lockerThread = new LockerThread(activity);
                lockerThread.start();

                // Posted to the UI thread after 1 s so the locker thread already holds lock when
                // this tries to take it.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (lock) {
                            //Blocks here while the locker thread holds the lock
                            Global.Log("AARaaaFailed", "There should be a dead lock before this message");
                        }
                    }
                }, 1000);
            }
        });
    }

    public void Crash(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Thrown on the UI thread, so it reaches the installed uncaught handler.
                throw new RuntimeException("aaaBoom");

            }
        });
    }

    public void CrashCatch(Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    // Integer division by zero raises ArithmeticException, which is caught here
                    // and never reaches the crash handler.
                    int x = 6 / 0;
                }
                catch (Exception e)
                {
                    Global.Log(e.getMessage());
                }

            }
        });
    }

    public String GetStatistics()
    {
        return "_";
    }
}
