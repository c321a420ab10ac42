/*
 * Static getters that wrap SharedPreferences reads and fall back to the caller's default on any
 * exception.
 */
package com.valvolio.webdroid.settings;

import android.content.SharedPreferences;

/**
 * Reads shared preference values.
 */
public class PreferenceReader {

	public static int getIntPref(SharedPreferences prefs, String name,
			int defaultValue) {
		try {
			// A value stored under this name with another type makes getInt throw
			// ClassCastException, and the default is then returned.
			return prefs.getInt(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getStringPref(SharedPreferences prefs, String name,
			String defaultValue) {
		try {
			return prefs.getString(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBooleanPref(SharedPreferences prefs, String name,
			boolean defaultValue){
		try {
			return prefs.getBoolean(name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
