/*
 * Starts GCM registration when it is needed and keeps a static flag that says whether push is
 * usable. The flag is set when a registration id already exists or when GCMIntentService calls
 * setGcmOkay, and cleared if the device or manifest check fails.
 */
package com.valvolio.webdroid;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GcmServiceStart {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String[] senderIds = { SENDER_ID };
	private static boolean gcmAvailable = false;

	public static void initGCMIfNeeded(Context context) {

		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		} catch (Exception e) {
			gcmAvailable = false;
			return;
		}

		final String regId = GCMRegistrar.getRegistrationId(context);
		// With no stored id, registration runs asynchronously. The flag stays as it is until
		// onRegistered reports success.
		if (regId.equals("")) {
			try {
				GCMRegistrar.register(context, senderIds);
			} catch (Exception e) {
			}
		} else {
			gcmAvailable = true;
		}
	}

	public static boolean isGcmAvailable() {
		return gcmAvailable;
	}

	public static void setGcmOkay() {
		gcmAvailable = true;
	}
}
