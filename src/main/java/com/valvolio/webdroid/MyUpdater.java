/*
 * Asks the update server on a background thread whether a newer version exists. startUpdateProcess
 * starts the thread only when a network is connected. run posts device id, channel, SDK level,
 * version code and Play Store presence, and on Status 200 stores the force flag, download url, apk
 * mode and submit setting in public fields. It then sets the finished flag that callers poll
 * through isCheckFinish. updateWebDroid later acts on the url and apk mode.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.valvolio.webdroid.encoder.Des3;
import com.valvolio.webdroid.settings.MySettings;
import com.valvolio.webdroid.util.NetworkUtil;
import com.valvolio.webdroid.util.PackageUtil;
import com.valvolio.webdroid.util.ServerAddress;
import com.valvolio.webdroid.util.Util;
import com.valvolio.webdroid.view.WebDroidAlertDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpdater extends Thread {
	final public static String UPDATE_CHANNEL = "official";
	public final static String UPDATE_INTENT = "com.valvolio.webdroid.updateIntent";

	public static long serverTime = 0;
	public static boolean prokeyBestow = false;
	
	public static String DIS_CHANNEL = "test";

	private String mDeviceId;
	private int currentVersion;

	public int force = -1;

	public String downloadUrl = null;

	public Context mContext = null;

	private AtomicBoolean mFinish;
	public int useApk = -1;
	public int submit_statics = -1;

	public MyUpdater(Context context) {
		mContext = context;
		mFinish = new AtomicBoolean(false);
	}

	/**
	 * Uses channel.txt from assets, or "test" if the asset cannot be opened. A non-null UTM source
	 * overrides it unless the asset says AndroidMarket: asset "x" with UTM "y" gives "y". The
	 * settings from MydroidApp must already exist.
	 */
	public static void getDischannelByAsset(Context context){
		String channel = "";
		try {
			channel = Util.convertStreamToString( context.getAssets().open("channel.txt"),"UTF-8", "");
		} catch (IOException e) {
			channel = "test";
		}

		MySettings setting = MydroidApp.getSettings();
		String utmSource = setting.getUtmSource();

		if( channel.equals("AndroidMarket") || utmSource == null)
			DIS_CHANNEL = channel;
		else
			DIS_CHANNEL = utmSource;

		ServerAddress.setChannel(DIS_CHANNEL);
	}
	
	public boolean isCheckFinish() {
		return mFinish.get();
	}

	public static boolean isDisChannelAmazon(){
		return DIS_CHANNEL.equals("amazon");
	}
	
	@Override
	public void run() {
		super.run();
		try {
			JSONObject s2cjson = null; 
			JSONObject c2sjson = generateUpdateQueryJson();

			if (null != c2sjson){

				s2cjson = sendJsonAndGetResultJson(c2sjson);

				// Any status other than 200 leaves force and useApk at -1 and downloadUrl null,
				// but the check is still marked finished.
				int status = s2cjson.getInt("Status");
				if (status == 200) {
					if(s2cjson.has("Update"))
					{
						JSONObject updateJson = s2cjson.getJSONObject("Update");

						force = updateJson.getInt("Force");
						downloadUrl = updateJson.getString("Url");
						useApk = updateJson.getInt("UseApk");
					}
					
					submit_statics = s2cjson.getInt("Submit");
					
				}
				mFinish.set(true);
			}
		} catch (Exception e) {
			// Any failure also marks the check finished so pollers stop waiting. Fields parsed
			// before the failure keep their values.
			mFinish.set(true);
		}

	}

	public static JSONObject sendJsonAndGetResultJson(JSONObject pairs)
			throws ClientProtocolException, IOException, JSONException {
		return NetworkUtil.postJsonThenGetResultJson(
				ServerAddress.getServiceAddress(), null, pairs, false);
	}

	private JSONObject generateUpdateQueryJson() throws JSONException {
		mDeviceId = Util.getUniqueDeviceId(mContext);
		currentVersion = Util.getVersionCode(mContext);
		boolean supportMarket = PackageUtil.isPackageInstalled("com.android.vending", mContext.getPackageManager());

		JSONObject result = new JSONObject();
		// The device id is sent both encrypted (Code) and plain (MCode).
		result.put("Code", Des3.des3EncodeCBC(mDeviceId));
		result.put("MCode",mDeviceId);
		result.put("Channel", DIS_CHANNEL);
		result.put("OS", Build.VERSION.SDK_INT);
		result.put("Version", currentVersion);
		result.put("Market", supportMarket ? 1 : 0);
		result.put("UpdateCode", UPDATE_CHANNEL);

		return result;
	}

	public static MyUpdater startUpdateProcess(Context context){
		MyUpdater updater = null;
		// Returns null when there is no connection, so callers must null-check before polling.
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			// handle the case when no connection is available
			return updater;
		} 

		updater = new MyUpdater(context);    
		updater.start();

		return updater;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	/**
	 * A useApk of 1 shows the in-app update dialog. A useApk of 0 opens the Play Store listing
	 * when the Play Store is installed and the language string is not SimpChinese, and otherwise
	 * shows the dialog. Any other value, such as the default -1, does nothing. The dialog is
	 * skipped while UpdateService reports a download in progress, and activity must be a
	 * MainActivity.
	 */
	public static void updateWebDroid(Activity activity, String url,int useApk) {
        if(useApk == 1){
        	if( !UpdateService.is_progress_download ){
    			WebDroidAlertDialog.checkNeedShowUpdateDialog((MainActivity) activity, url);
        	}
	    	
	    } else if(useApk == 0) {
			boolean supportMarket = PackageUtil.isPackageInstalled("com.android.vending", activity.getPackageManager());
			if (supportMarket && !activity.getString(R.string.language).equals("SimpChinese")) {
		        	activity.startActivity(PackageUtil.openAppWithMrket("com.valvolio.webdroid"));
			} else {
	        	if( !UpdateService.is_progress_download ){
        			WebDroidAlertDialog.checkNeedShowUpdateDialog((MainActivity) activity, url);
	        	}
			}
	    } 
        
    }
}
