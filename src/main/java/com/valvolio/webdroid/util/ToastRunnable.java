package com.valvolio.webdroid.util;

import android.content.Context;

/**
 * Shows a short toast of a string resource; posted to the UI thread.
 */
public class ToastRunnable implements Runnable {
	private final Context context;
	private final int resid;

	public ToastRunnable(Context context, int resid) {
		this.context = context;
		this.resid = resid;
	}

	@Override
	public void run() {
		// Toasts need a thread with a Looper, so this is run by posting it to the UI thread.
		DeviceHelper.showToast(context, resid);
	}
}
