/*
 * Holds shared helpers and constant names used across these utilities: logging wrappers, a routine
 * that ends the app's process, timing values and preference key names. All three Log overloads end
 * in Log.e, so every message is written at error priority. The nested PostLogKeys and
 * DeviceInformationKeys classes only group string constants. NetworkClient reads the
 * DeviceInformationKeys entries and report_url from a SharedPreferences instance to build and send
 * its report.
 */
package com.lansario.utilities;

import android.util.Log;

public class Global {

    /**
     * Uses a fixed tag, so callers pass only the message.
     */
    public static void Log(String pLog) {
        Log("Unityaaa",pLog);
    }

    public static void Log(String pTag, String pLog) {
        Log.e(pTag,pLog);
    }
    /**
     * Passes the throwable to Log.e, which appends its stack trace to the logged message.
     */
    public static void Log(String pTag, String pLog,Throwable pThrowable) {
        Log.e(pTag,pLog,pThrowable);
    }

    /**
     * Nothing after a call to this method is expected to run.
     */
    public static void killCurrentProcess(){
        android.os.Process.killProcess(android.os.Process.myPid());
        // Reached only if killProcess has not already ended the process; 10 becomes the exit
        // status.
        System.exit(10);
    }

    /**
     * 24-hour clock, as stored with each report.
     */
    public static final String dbDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * The key constants below are strings, and each holds its own name as its value.
     */
    public static final String SHARED_PREFERENCES_FILE = "SHARED_PREFERENCES_FILE";
    public static final long  firstANRWatchTime=4000;
    public static final long  defaultANRWatchTime=3000;
    public static final String anr_watch_time="anr_watch_time";
    public static final String session_time="session_time";
    public static final String scene_session_time="scene_session_time";
    public static final String current_scene_name="current_scene_name";
    public static final String current_launch_count="current_launch_count";
    public static final String current_loaded_level="current_loaded_level";
    public static final String current_unlocked_levels="current_unlocked_levels";
    public static final String report_url="report_url";
    /**
     * A non-static inner class holding only compile-time constants, so its fields are read as
     * Global.PostLogKeys.name without any instance. Keys come in fatal and nonfatal pairs that
     * cover the same fields.
     */
    public class PostLogKeys{
        public static final String fatal_gmtTime="fatal_gmtTime";
        public static final String fatal_log="fatal_log";
        public static final String fatal_timeZone="fatal_timeZone";
        public static final String session_time_fatal="session_time_fatal";
        public static final String scene_session_time_fatal="scene_session_time_fatal";
        public static final String current_scene_fatal="current_scene_fatal";
        public static final String current_launch_count_fatal="current_launch_count_fatal";
        public static final String current_loaded_level_fatal="current_loaded_level_fatal";
        public static final String current_unlocked_levels_fatal="current_unlocked_levels_fatal";

        public static final String nonfatal_gmtTime="nonfatal_gmtTime";
        public static final String nonfatal_log="nonfatal_log";
        public static final String nonfatal_timeZone="nonfatal_timeZone";
        public static final String session_time_nonfatal="session_time_nonfatal";
        public static final String scene_session_time_nonfatal="scene_session_time_nonfatal";
        public static final String current_scene_nonfatal="current_scene_nonfatal";
        public static final String current_launch_count_nonfatal="current_launch_count_nonfatal";
        public static final String current_loaded_level_nonfatal="current_loaded_level_nonfatal";
        public static final String current_unlocked_levels_nonfatal="current_unlocked_levels_nonfatal";
    }
    /**
     * Key names for device details in preferences; postErrorLog reads every one of them, in this
     * order, when building a report.
     */
    public class DeviceInformationKeys{
        public static final String appId="appId";
        public static final String appVersion="appVersion";
        public static final String buildCode="buildCode";
        public static final String osVersion="osVersion";
        public static final String deviceModel="deviceModel";
        public static final String manufacture="manufacture";
        public static final String deviceType="deviceType";
        public static final String osLocale="osLocale";
        public static final String uniqueDeviceId="uniqueDeviceId";
        public static final String sysMemory="sysMemory";
        public static final String processorCount="processorCount";
        public static final String processorType="processorType";
        public static final String swidth="swidth";
        public static final String sheight="sheight";
        public static final String sdpi="sdpi";
        public static final String gDeviceName="gDeviceName";
        public static final String gDeviceVendor="gDeviceVendor";
        public static final String gMemory="gMemory";
        public static final String maxTextureSize="maxTextureSize";
    }
}
