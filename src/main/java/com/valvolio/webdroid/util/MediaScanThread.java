/*
 * Thread that asks the media scanner to scan the external storage root, using the given context or
 * else MainActivity's instance, and skipping the scan when both are null;
 * DeviceHelper.scanMediaFiles starts it.
 */
package com.valvolio.webdroid.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.valvolio.webdroid.MainActivity;

class MediaScanThread extends Thread {
	
	private final Context context;

	MediaScanThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		Context curContext = this.context;
		if (curContext == null)
			curContext = MainActivity.getInstance();
		if (curContext != null) {
			MediaScannerConnection.scanFile(curContext, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
		}
	}
}
