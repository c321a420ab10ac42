/*
 * Starts and stops the web server service through MainActivity's current instance, which must
 * exist. The static service intent doubles as the sharing flag: it is non-null from startSharing
 * until stopSharing clears it. Starting may acquire the wake lock, depending on settings, and
 * shows the ongoing sharing notification; stopping stops the service, releases any held wake or
 * Wi-Fi lock, shows a toast and cancels that notification.
 */
package com.valvolio.webdroid.util;

import android.content.Intent;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.webserver.WebServerService;

public class SharingController {

    private static Intent serviceIntent = null;

    /**
     * Each lock is released only if held, and exceptions from the locks are swallowed so that
     * stopping always completes.
     */
    private static void stopSharingService(Intent intent) {
        MainActivity activity = MainActivity.getInstance();
        if (intent != null)
            activity.stopService(intent);
        try {
            if (MydroidApp.getWakeLock().isHeld())
                MydroidApp.getWakeLock().release();
            if (MydroidApp.getWifiLock().isHeld())
                MydroidApp.getWifiLock().release();
        } catch (Exception e) {
        }
    }

    public static boolean isSharing() {
        return serviceIntent != null;
    }

    public static void stopSharing() {
        MainActivity activity = MainActivity.getInstance();
        stopSharingService(serviceIntent);
        // Cleared after the service stops, so isSharing reports false from here on.
        serviceIntent = null;
        DeviceHelper.showToast(activity,
                activity.getString(R.string.share_close_ok));
        if (MydroidApp.getNotificationHelper() != null)
            MydroidApp.getNotificationHelper().showSharingNotification(
                    activity, false);
    }

    public static void startSharing() {
        MainActivity activity = MainActivity.getInstance();
        // Later starts reuse the same intent, so startService delivers a further start command to
        // the same service.
        if (serviceIntent == null) {
            serviceIntent = new Intent();
            serviceIntent.setClass(activity, WebServerService.class);
        }
        activity.startService(serviceIntent);
        if (MydroidApp.getSettings().isWakelock()) {
            MydroidApp.getWakeLock().acquire();
            // With reference counting off, the single release in stopSharingService frees the lock
            // even when startSharing acquired it more than once.
            MydroidApp.getWakeLock().setReferenceCounted(false);
        }
        if (MydroidApp.getNotificationHelper() != null)
            MydroidApp.getNotificationHelper().showSharingNotification(
                    activity, true);
    }
}
