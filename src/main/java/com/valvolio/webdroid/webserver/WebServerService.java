/*
 * Android service that starts a static websocket server and an HTTP WebServerHost. onCreate and
 * onStart each create the websocket server when the static field is null, while the HTTP host is
 * built only on the first successful onStart, after the storage mounts are registered. onDestroy
 * stops both and clears the static field, so a later creation builds a fresh socket server.
 */
package com.valvolio.webdroid.webserver;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.valvolio.webdroid.WpsWebSocketServer;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.settings.PreferenceStore;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WebServerService extends Service{
	private WebServerHost webServerHost;
	private boolean started;
	/**
	 * Static, so it is shared across service instances and outlives any single one until onDestroy
	 * nulls it.
	 */
	public static WpsWebSocketServer server = null;
	private int port = 1234;
	/**
	 * Set in onCreate; getInstance returns null before the first creation.
	 */
	private static WebServerService instance = null;
	public static WebServerService getInstance(){
		return instance;
	}
	
	public String getHttpAddress(){
		// Uses the static instance rather than this, with the port read from settings instead of
		// the port field.
		String address= MainActivity.getLocalAddress(instance)+":"+MydroidApp.getSettings().getHttpPort();
		Log.d("webdroid", "httpaddress to server:" + address);
		return address;
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		started = false;
		instance = this;
		if(server == null){
			server = new WpsWebSocketServer(port);
			server.start();
		}
		
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			if (webServerHost != null){
				webServerHost.stop();
			}
			if (server != null){
				server.closeLastSocket();
				server.stop();
				server = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("webdroid", "WebServerService destroy  wpsWebSocketServer "+server);
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		// Checked again here so that a start request finds the socket server running even when the
		// field is null.
		if(server == null){
			server = new WpsWebSocketServer(port);
			server.start();
		}
		// The started flag stops repeated start requests from building a second HTTP host. It
		// stays false when the start fails, and the service then stops itself.
		if(!started){
			super.onStart(intent, startId);
	
			try{
							
				PreferenceStore settings = MydroidApp.getSettings();
				if(settings == null){
					settings = new PreferenceStore(this);
				}
				// The document root is the parent of the external storage directory when it is
				// mounted, and the file-system root otherwise.
				String sdcard = DeviceHelper.isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getParent() : File.separator;
				if(DeviceHelper.isExternalStorageMounted()){
					String sdPath = StorageUtils.getExternalStoragePath();
					StoragePaths.addMount(StoragePaths.sdcardPath, sdPath);
				}
				List<File> volumes = StorageUtils.getExistingVolumeFiles();
				if(volumes != null && volumes.size() > 0){
					// One volume is registered under extcardPath; several get indexed keys, so two
					// volumes become extcardPath + "0" and extcardPath + "1".
					if(volumes.size() == 1){
						StoragePaths.addMount(StoragePaths.extcardPath, volumes.get(0).getAbsolutePath());
					}else{
						for(int i=0; i<volumes.size(); i++){
							StoragePaths.addMount(StoragePaths.extcardPath+i, volumes.get(i).getAbsolutePath());
						}
					}
				}
				webServerHost = new WebServerHost(sdcard, settings.getHttpPort(), settings, false);
				started = true;
			}catch(IOException ioe){
				stopSelf();
			}
		}
	}
	
}
