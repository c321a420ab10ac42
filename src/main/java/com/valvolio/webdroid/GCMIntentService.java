/*
 * Receives Google Cloud Messaging callbacks. On registration it marks push as usable and reports
 * the registration id to the server on a new thread. On a message it reads the MessageData JSON
 * and passes link, title, icon and content to NetworkUtil.notifyPush. Errors and unregistration
 * are ignored.
 */
package com.valvolio.webdroid;

import android.content.Context;
import android.content.Intent;

import com.valvolio.webdroid.settings.MySettings;
import com.valvolio.webdroid.util.NetworkUtil;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Uses the same sender id that GcmServiceStart passes to GCMRegistrar.register.
		super(GcmServiceStart.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A message without MessageData (or without extras) is dropped.
		String message = intent.getStringExtra("MessageData");
		if (null == message)
			return;

		MySettings setting = MydroidApp.getSettings();

		if (null == setting)
			setting = new MySettings(context);

		try {
			JSONObject msg = new JSONObject(message);
			// Link, Title and Content are required: if one is missing, getString throws, only the
			// stack trace is printed and no notification is posted. Icon may be absent.
			String link = msg.getString("Link");
			String icon = msg.optString("Icon");
			String title = msg.getString("Title");
			String content = msg.getString("Content");

			NetworkUtil.notifyPush(link, title, icon,context,  content);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRegistered(final Context context, final String id) {
		GcmServiceStart.setGcmOkay();
		final String registrationId = GCMRegistrar.getRegistrationId(context);
		// The network send runs off the callback thread. A failed report is only logged and is not
		// retried here.
		new Thread(new Runnable() {
			public void run() {
				try {
					NetworkUtil
							.sendClientId("google", registrationId, "", context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onUnregistered(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
}
