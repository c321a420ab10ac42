/*
 * Process-wide application object that keeps settings, the notification helper, wake and Wi-Fi
 * locks and the update checker in static fields read through static getters. onCreate sets the
 * instance and settings first, sets up the update channel and crash handler, then runs
 * initComponents. That starts the init thread and the update check, creates the download directory
 * and opens the stats database. The notification helper and locks stay null until
 * initSystemServices is called, which onCreate does not do.
 */
package com.valvolio.webdroid;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.WindowManager;

import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.settings.PreferenceStore;
import com.valvolio.webdroid.stats.StatsDbHelper;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.NotificationHelper;

public class MydroidApp extends Application {
    private static MydroidApp instance;
    private static PreferenceStore settings;
    private static NotificationHelper notificationHelper;
    private static PowerManager powerManager;
    private static WifiManager wifiManager;
    private static PowerManager.WakeLock wakeLock;
    private static WifiManager.WifiLock wifiLock;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private static UpdateChecker updateChecker;

    public static MydroidApp getInstance() {
        return instance;
    }
    public static PreferenceStore getSettings() {
        return settings;
    }
    public static PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }
    public static WifiManager.WifiLock getWifiLock() {
        return wifiLock;
    }
    public static NotificationHelper getNotificationHelper() {
        return notificationHelper;
    }
    public static UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    /** Initialize system services **/

    final void initSystemServices() {
        // Creates a full wake lock and a full Wi-Fi lock but does not acquire either one.
        notificationHelper = new NotificationHelper(this);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"webdroid Lock");
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"wifi_lock");
    }

    /** start worker thread, update check and stats storage **/

    public void initComponents() {
        // The update checker is taken from startIfAvailable and may be null, which
        // MainActivity.onNewIntent checks for.
        startWorkerThread();
        updateChecker = UpdateChecker.startIfAvailable(this);
        DeviceHelper.createDirIfMissing(DeviceHelper.getDownloadPath());
        // Opening and closing a writable database makes the helper create or upgrade the stats
        // schema at startup.
        new StatsDbHelper(this).getWritableDatabase().close();
    }

    /** Release the startup resources **/

    public void releaseResources() {
        // notificationHelper is null until initSystemServices has run. Stats are released even in that
        // case.
        if (notificationHelper != null) {
            notificationHelper.cancelAll();
        }
        StatsReporter.release();

    }

    protected void startWorkerThread() {
        new AppInitThread(this).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and settings are assigned before initComponents, so the static getters
        // already return them during startup.
        instance = this;
        settings = new PreferenceStore(this);
        UpdateChecker.initChannel(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        initComponents();
    }
}
