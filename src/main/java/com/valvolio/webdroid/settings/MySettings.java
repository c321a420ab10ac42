/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context. Each
 * setter puts one value through the single editor created in the constructor and commits at once,
 * so the change is stored before the setter returns. Each getter reads through SharedPrefUtils,
 * which returns the given default when the key is missing or holds a value of another type.
 */
package com.valvolio.webdroid.settings;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySettings {
	private SharedPreferences mSettings;
	/**
	 * Obtained once and reused for every write; commit() saves whatever it holds, synchronously.
	 */
	private SharedPreferences.Editor mEditor;
	public static final String SCORE = "score";
	public static final String FEEDBACK = "feedback";
	public static final String SHARE_WPS = "Share_wps";
	public static final String LAST_OPEN_COUNT = "last_open_count";
	public static final String HISTORY_USERDATA = "history_userdata";
	public static final String VISIT_SETTING = "VisitSetting";
	public static final String HTTP_PORT = "HttpPort";
	public static final String DEFAULE_SHARING_DIR = "FileExpertDefaultSharingDir";
	public static final String SHARE_ALL_PATH = "ShareAllPath";
	public static final String MY_VERSION = "WebDroidLastVersion";
	public static final String FILE_COUNTS_DOWNLOAD_UPLOAD = "file_counts_download_upload";
	public static final String HTTP_WAKELOCK = "Wakelock";
	public static final String SHOW_HIDDEN_DIRS = "ShowHiddenDirs";
	public static final String TOTAL = "Total";
	public static final String ABOUT_INFO = "About_info";
	public static final String CUR_VISIT_TYPE = "cur_visit_type";

	/**
	 * The constructors differ only in parameter type; Activity and Service are Contexts, so all
	 * three read the same preferences.
	 */
	public MySettings(Activity act) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(act);
		mEditor = mSettings.edit();
	}

	public MySettings(Service service) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(service);
		mEditor = mSettings.edit();
	}

	public MySettings(Context ctx) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
		mEditor = mSettings.edit();
	}

	public void commit() {
		mEditor.commit();
	}

	public int getPreviousVersion() {
		// Returns -1 when the version key was never written.
		return SharedPrefUtils.getInt(mSettings, MY_VERSION, -1);
	}

	public void setVersion(int version) {
		mEditor.putInt(MY_VERSION, version);
		commit();
	}

	public int getHttpPort() {
		// Defaults to 8080 when no port is stored.
		return SharedPrefUtils.getInt(mSettings, HTTP_PORT, 8080);
	}

	public void setHttpPort(int port) {
		mEditor.putInt(HTTP_PORT, port);
		commit();
	}

	public void setHttpWakelock(boolean state) {
		mEditor.putBoolean(HTTP_WAKELOCK, state);
		mEditor.commit();
	}

	public boolean getHttpWakelock() {
		// The wake lock setting is on unless it was turned off and saved.
		return SharedPrefUtils.getBoolean(mSettings, HTTP_WAKELOCK, true);
	}

	public void setCountsDownloadOrUpload(String values) {
		mEditor.putString(FILE_COUNTS_DOWNLOAD_UPLOAD, values);
		mEditor.commit();
	}

	public String getCountsDownloadOrUpload() {
		// Returns null when nothing was stored; the value is whatever string
		// setCountsDownloadOrUpload last wrote.
		return SharedPrefUtils.getString(mSettings, FILE_COUNTS_DOWNLOAD_UPLOAD,
				null);
	}

	public void sethistory_userdata(String values) {
		mEditor.putString(HISTORY_USERDATA, values);
		mEditor.commit();
	}

	public String gethistory_userdata() {
		return SharedPrefUtils.getString(mSettings, HISTORY_USERDATA, null);
	}

	public int getLast_open_count() {
		return SharedPrefUtils.getInt(mSettings, LAST_OPEN_COUNT, 0);
	}

	public void setLast_open_count(int count) {
		mEditor.putInt(LAST_OPEN_COUNT, count);
		mEditor.commit();
	}

	public void setShowHiddenDirs(boolean state) {
		mEditor.putBoolean(SHOW_HIDDEN_DIRS, state);
		mEditor.commit();
	}

	public boolean isShowHiddenDirs() {
		return SharedPrefUtils.getBoolean(mSettings, SHOW_HIDDEN_DIRS, false);
	}

	public String getUtmSource() {
		// Uses the literal key utm_source, which has no constant above.
		return SharedPrefUtils.getString(mSettings, "utm_source", null);
	}

	public void setUtmSource(String utmSource) {
		mEditor.putString("utm_source", utmSource);
		mEditor.commit();
	}

	public void setVisitType(int state) {
		mEditor.putInt(CUR_VISIT_TYPE, state);
		mEditor.commit();
	}

	public int getVisitType() {
		// Returns 0 when no visit type was stored.
		return SharedPrefUtils.getInt(mSettings, CUR_VISIT_TYPE, 0);
	}
}
