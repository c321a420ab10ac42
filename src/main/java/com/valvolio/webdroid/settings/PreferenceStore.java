/*
 * Wraps the app's default SharedPreferences with one typed getter and setter per setting. One
 * editor is created per instance and reused, and each setter commits at once, so values are
 * persisted synchronously before the call returns. Getters go through PreferenceReader, so a
 * missing or wrongly typed value yields the fixed default written beside each getter.
 */
package com.valvolio.webdroid.settings;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * All three constructors open the same default preferences file for the given context.
	 */
	public PreferenceStore(Activity activity) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.editor = prefs.edit();
	}

	public PreferenceStore(Service service) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(service);
		this.editor = prefs.edit();
	}

	public PreferenceStore(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = prefs.edit();
	}

	public void commit() {
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void setWakelock(boolean wakeLock) {
		editor.putBoolean("Wakelock", wakeLock);
		editor.commit();
	}
	
	public void setUtmSource(String value){
		editor.putString("utm_source", value);
		editor.commit();
	}
	
	public void setHistoryUserdata(String userData){
		editor.putString("history_userdata", userData);
		editor.commit();
	}
	
	public void setFileCounts(String fileCounts){
		editor.putString("file_counts_download_upload", fileCounts);
		editor.commit();
	}
	
	public void setLastOpenCount(int times){
		editor.putInt("last_open_count", times);
		editor.commit();
	}
	
	public void setShowHiddenDirs(boolean value) {
		editor.putBoolean("ShowHiddenDirs", value);
		editor.commit();
	}

	public void setLastVersion(int version) {
		editor.putInt("WebDroidLastVersion", version);
		commit();
	}
	
	public void setCurVisitType(int visitType){
		editor.putInt("cur_visit_type", visitType);
		editor.commit();
	}

	public void setHttpPort(int port) {
		editor.putInt("HttpPort", port);
		commit();
	}

	/**
	 * Defaults to true when nothing is stored.
	 */
	public boolean isWakelock() {
		return PreferenceReader.getBooleanPref(
				prefs, "Wakelock", true);   
	}
	
	public String getFileCounts(){
		// The string getters return null when no value is stored.
		return PreferenceReader.getStringPref(prefs, "file_counts_download_upload", null);
	}
	
	public String getHistoryUserdata(){	
		return PreferenceReader.getStringPref(prefs, "history_userdata", null);
	}
	
	public int getLastOpenCount(){
        return PreferenceReader.getIntPref(prefs, "last_open_count", 0);	
	}
	
	public boolean isShowHiddenDirs() {
		return PreferenceReader.getBooleanPref(prefs,
				"ShowHiddenDirs", false);
	}

	public int getLastVersion() {
		return PreferenceReader.getIntPref(prefs,
				"WebDroidLastVersion", -1);
	}
	
	public int getCurVisitType(){
		return PreferenceReader.getIntPref(prefs, "cur_visit_type", 0);
	}
	
    public String getUtmSource(){
    	return PreferenceReader.getStringPref(prefs, "utm_source", null);
    }

	public int getHttpPort() {
		// Defaults to 8080, the same fallback PortInputListener uses.
		return PreferenceReader
				.getIntPref(prefs, "HttpPort", 8080);
	}
}
