package com.valvolio.webdroid.util;

import android.content.Intent;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.webserver.WebServerService;

public class SharingController {

    /**
     * A non-null intent is the only record that sharing is on.
     */
    private static Intent serviceIntent = null;

    /**
     * Releasing the locks is wrapped in try, so errors there are swallowed and never stop the
     * shutdown.
     */
    private static void stopSharingService(Intent paramIntent) {
        MainActivity localMainActivity = MainActivity.getInstance();
        if (paramIntent != null)
            localMainActivity.stopService(paramIntent);
        try {
            if (MydroidApp.getWakeLock().isHeld())
                MydroidApp.getWakeLock().release();
            if (MydroidApp.getWifiLock().isHeld())
                MydroidApp.getWifiLock().release();
        } catch (Exception localException) {
        }
    }

    public static boolean isSharing() {
        return serviceIntent != null;
    }

    public static void stopSharing() {
        MainActivity localMainActivity = MainActivity.getInstance();
        // Must run before the intent is cleared, since the stop uses it.
        stopSharingService(serviceIntent);
        serviceIntent = null;
        DeviceHelper.showToast(localMainActivity,
                localMainActivity.getString(R.string.share_close_ok));
        if (MydroidApp.getServiceManager() != null)
            MydroidApp.getServiceManager().showSharingNotification(
                    localMainActivity, false);
    }

    public static void startSharing() {
        MainActivity localMainActivity = MainActivity.getInstance();
        if (serviceIntent == null) {
            serviceIntent = new Intent();
            serviceIntent.setClass(localMainActivity, WebServerService.class);
        }
        localMainActivity.startService(serviceIntent);
        if (MydroidApp.getSettings().isWakelock()) {
            MydroidApp.getWakeLock().acquire();
            // Turning off reference counting means the single release() in stopSharingService
            // frees the lock however many times startSharing acquired it.
            MydroidApp.getWakeLock().setReferenceCounted(false);
        }
        if (MydroidApp.getServiceManager() != null)
            MydroidApp.getServiceManager().showSharingNotification(
                    localMainActivity, true);
    }
}
