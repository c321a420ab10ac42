/*
 * A Runnable that asks the given activity to start the web server service; each run sends one
 * start request, so it can be posted to a thread or handler.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;
import android.content.Intent;

import com.valvolio.webdroid.webserver.WebServerService;

/**
 * Starts the web server service for the activity.
 */
public class WebServerStarter implements Runnable {
	private final Activity activity;

	public WebServerStarter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startService(new Intent(activity, WebServerService.class));
	}
}
