package com.valvolio.webdroid.servlet;

import android.os.Message;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Holds the posted login until the phone accepts or rejects it (AcceptActivity, or the QR scan in
 * camera mode), at most about 30 seconds. One login at a time.
 */
public class login2 extends RequestHandler {
	public static String loginStatus;
	private boolean success = false;

	private static void send(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		MainActivity.getInstance().getHandler().sendMessage(msg);
	}

	@Override
	public void onComplete() {
		try {
			JSONObject json = getJsonMessage();
			String id = json == null ? null : json.optString("sessionid", null);
			if (id == null || MainActivity.getInstance() == null) {
				return;
			}
			// Reset before handing on the id so a status left from an earlier login cannot end
			// this wait.
			loginStatus = null;
			// In camera mode the id waits for the scan; otherwise message 2 carries it to the main
			// handler.
			if (MainActivity.cameraReady) {
				MainActivity.sessionIds.add(id);
			} else {
				send(2, id);
			}
			// Polls every 100 ms up to 300 times, about 30 seconds.
			for (int i = 0; i < 300 && loginStatus == null; i++) {
				Thread.sleep(100);
			}
			// A timeout or any status but "success" replies fail.
			success = "success".equals(loginStatus);
			if (success) {
				send(1, null);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean matches() {
		return false;
	}

	public void writeTo(OutputStream out) {
		writeTextAndClose(success ? "{\"status\":\"success\"}" : "{\"status\":\"fail\"}", out);
	}
}
