/*
 * Sends error reports by HTTP POST. postErrorLog merges device details and the report URL, both
 * read from the given SharedPreferences, with the caller's error data into one ampersand-joined
 * body and passes it to toNetworkPost. toNetworkPost first calls isConnected, which asks
 * ConnectivityManager whether the active network is Wi-Fi or cellular, then writes the body and
 * reads the whole response. Errors leave toNetworkPost as exceptions, and postErrorLog turns them
 * into a log line and a false result. The only stored state is the constructor's Context, used to
 * reach the connectivity service.
 */
package com.lansario.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkClient {
    /**
     * Used only to look up the connectivity service in isConnected.
     */
    private Context context;

    public NetworkClient(Context pContext){
        context=pContext;
    }

    // Posts an error log with the stored device details to the report URL that StartListening
    // kept; true only when the post went through.
    public boolean postErrorLog(SharedPreferences pPrefs,String pLog, String pGmtTime, String pTimeZone, String pErrorType, String presentActiveSceneName, String pCurrentLevel, String pAllUnlockedLevels, int pCurrentLaunchCount, long pSessionTime, long pSceneSessionTime){
        // Builds a body of 29 fields that starts with '&'. Values are inserted as they are, and a
        // missing preference becomes a fallback such as "-1", "Unknown", "0.0" or "_", so every
        // field is always present. Arguments must follow placeholder order, not parameter order.
        // For example, launch count comes before both times, and the current level comes after
        // them. Numbers are formatted as decimal text, so a session time of 5000 gives
        // "&sessionTime=5000".
        String postLogs =String.format("&appId=%s" +
                "&appVersion=%s" +
                "&buildCode=%s" +
                "&osVersion=%s" +
                "&deviceModel=%s" +
                "&manufacture=%s" +
                "&deviceType=%s" +
                "&osLocale=%s" +
                "&uniqueDeviceId=%s" +
                "&sysMemory=%s" +
                "&processorCount=%s" +
                "&processorType=%s" +
                "&swidth=%s" +
                "&sheight=%s" +
                "&sdpi=%s" +
                "&gDeviceName=%s" +
                "&gDeviceVendor=%s" +
                "&gMemory=%s" +
                "&maxTextureSize=%s" +
                "&error_log=%s" +
                "&utcTime=%s" +
                "&timeZone=%s" +
                "&errorType=%s" +
                "&sceneName=%s" +
                "&launchCount=%s" +
                "&sessionTime=%s" +
                "&sceneSessionTime=%s" +
                "&loadedLevel=%s" +
                "&unlockedLevels=%s",
                pPrefs.getString(Global.DeviceInformationKeys.appId,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.appVersion,"Unknown"),
                pPrefs.getString(Global.DeviceInformationKeys.buildCode,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.osVersion,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.deviceModel,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.manufacture,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.deviceType,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.osLocale,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.uniqueDeviceId,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.sysMemory,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.processorCount,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.processorType,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.swidth,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.sheight,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.sdpi,"0.0"),
                pPrefs.getString(Global.DeviceInformationKeys.gDeviceName,"_"),
                pPrefs.getString(Global.DeviceInformationKeys.gDeviceVendor,"_"),
                pPrefs.getString(Global.DeviceInformationKeys.gMemory,"-1"),
                pPrefs.getString(Global.DeviceInformationKeys.maxTextureSize,"-1"),
                pLog,
                pGmtTime,
                pTimeZone,
                pErrorType,
                presentActiveSceneName,
                pCurrentLaunchCount,
                pSessionTime,
                pSceneSessionTime,
                pCurrentLevel,
                pAllUnlockedLevels);
        // A missing key yields the empty default, which returns false before any network work.
        String reportUrl = pPrefs.getString(Global.report_url, "");
        if (reportUrl == null || reportUrl.isEmpty())
            return false;

        try {
            // The response text is discarded. Any exception, including a malformed URL from the
            // URL constructor, ends in the catch below.
            toNetworkPost(new URL(reportUrl), postLogs);
            return true;
        }
        catch (Exception e) {
            // "" + turns a null message into the text "null" rather than failing.
            Global.Log("ANRaaaPostLogs", "" + e.getMessage());
            return false;
        }
    }
    /**
     * Returns the response lines joined with no separators between them. Every failure surfaces as
     * a plain Exception, some with rewritten messages.
     */
    public String toNetworkPost(URL url, String params) throws Exception {
        if(!isConnected())
            throw new Exception("aaaNo Network");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Only the connect phase is limited here, to 20 seconds; no read timeout is set.
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            connection.setDoOutput(true);
            // writeBytes keeps only the low eight bits of each char, so the body goes out as one
            // byte per character.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();
            // getInputStream throws if the server returns an error status, which ends up in the
            // catch blocks or the caller.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder results = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                results.append(inputLine);
            }
            in.close();
            return results.toString();
        }
        catch(UnknownHostException e){
            throw new Exception("aaaNo Network, or slow network");
        }
        catch(FileNotFoundException e){
            throw new Exception("aaaInvalid URL.");
        }
        finally {
            // Also closes the streams left open when a status or read fails.
            connection.disconnect();
        }
    }

    //Check if device is Connected to a internet connection.
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23, the check uses getActiveNetwork and its capabilities. Older versions fall
        // back to NetworkInfo types.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            if(connMgr==null)
                return false;
            else{
                Network nw = connMgr.getActiveNetwork();
                NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(nw);
                // Capabilities are null when there is no active network. Transports other than
                // Wi-Fi or cellular, such as Ethernet, count as not connected.
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            }
        }
        else{
            if(connMgr==null)
                return false;
            else{
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // As with the newer branch, only Wi-Fi and mobile types count as connected.
                return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            }
        }
    }
}
