/*
 * Starts and stops the app's web server service from the main activity, using the stored start
 * intent as the record of whether sharing is on. startHttpSharing starts the service, takes the
 * wake lock if the setting asks for it and shows the sharing notification. shutdownHttpServer
 * stops the service, releases locks, clears that record and updates the notification.
 */
package com.valvolio.webdroid.util;

import android.content.Intent;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.webserver.WebServerService;

public class ServerController {

	/**
	 * Set by startHttpSharing and cleared by shutdownHttpServer; it reflects calls made here, not
	 * whether the service is actually still running.
	 */
	private static Intent m_WebServerIntent = null;

	public static boolean isHttpServerStarted() {
		return (m_WebServerIntent != null);
	}

	private static void shutdownServer(Intent Serverintent) {
		MainActivity mLister = MainActivity.getInstance();
		if (Serverintent != null) {
			mLister.stopService(Serverintent);
		}
		try {
			// Each lock is released only when it is held, and any failure here is swallowed so the
			// shutdown steps that follow still run.
			if (MydroidApp.getWakeLock().isHeld()) {
				MydroidApp.getWakeLock().release();
			}
			if (MydroidApp.getWifiLock().isHeld()) {
				MydroidApp.getWifiLock().release();
			}
		} catch (Exception e) {
		}
	}

	public static void shutdownHttpServer() {
		MainActivity mLister = MainActivity.getInstance();
		shutdownServer(m_WebServerIntent);
		m_WebServerIntent = null;
		Util.showToast(mLister,
				mLister.getString(R.string.share_close_ok));
		if (MydroidApp.getNotifyMgr() != null) {
			MydroidApp.getNotifyMgr().showHttpNotify(mLister, false);
		}
	}

	public static void startHttpSharing() {
		MainActivity mLister = MainActivity.getInstance();
		if (m_WebServerIntent == null) {
			m_WebServerIntent = new Intent();
			m_WebServerIntent.setClass(mLister,
					WebServerService.class);
		}
		mLister.startService(m_WebServerIntent);
		if (MydroidApp.getSettings().getHttpWakelock()) {
			MydroidApp.getWakeLock().acquire();
			// Made non-reference-counted so the single guarded release in shutdownServer frees the
			// lock even after repeated starts.
			MydroidApp.getWakeLock().setReferenceCounted(false);
		}
		if (MydroidApp.getNotifyMgr() != null) {
			MydroidApp.getNotifyMgr().showHttpNotify(mLister, true);
		}
	}
}
