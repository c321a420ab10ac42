/*
 * Wraps PackageManager queries and builds the install and store intents used for APK handling. The
 * installed-package check feeds NetworkUtil.formGcm when it picks a store, and install launches
 * the installer from the running WebServerService when one exists.
 */
package com.valvolio.webdroid.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.valvolio.webdroid.webserver.WebServerService;

import java.io.File;

public class PackageUtil {

	/**
	 * 获取本地APK文件的Icon
	 * 
	 * @param pm
	 *            PackageManager实例
	 * @param path
	 *            APK文件的路径
	 * @return
	 */

	public static Drawable getLocalApkIcon(PackageManager pm, String path) {
		Drawable localIcon = null;
		try {
			// getPackageArchiveInfo returns null for a file it cannot parse, so the dereference
			// below throws and the catch returns the default icon.
			PackageInfo packInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (Util.getSDKVersion() >= Build.VERSION_CODES.FROYO) {//android 2.2以上
				// Pointing both source dirs at the archive lets loadIcon read the icon from the
				// APK file even though it is not installed.
				packInfo.applicationInfo.sourceDir = path;
				packInfo.applicationInfo.publicSourceDir = path;
				localIcon = packInfo.applicationInfo.loadIcon(pm);
			} else {
				// android 2.2以下
				localIcon = pm.getApplicationIcon(packInfo.applicationInfo);
			}
			return localIcon;
		} catch (Exception e) {
			localIcon = pm.getDefaultActivityIcon();
			return localIcon;
		}
	}

	public static void install(File installFile, Context context) {
		if (installFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(installFile),
					"application/vnd.android.package-archive");

			// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK because a service
			// has no task of its own; the given context is used without the flag.
			if (WebServerService.getInstance() != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WebServerService.getInstance().startActivity(intent);
			} else
				context.startActivity(intent);
		}
	}

	public static Intent openAppWithMrket(String packagename) {
		String market_addr = "market://details?id=" + packagename;
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setPackage("com.android.vending");
		it.setData(Uri.parse(market_addr));
		return it;
	}

	public static int getVersionCode(String pkgName,PackageManager pManager) {
		// Stays 0 when the package is not installed, so callers cannot tell a missing package from
		// a version code of 0.
		int versionCode = 0;
		try {
			PackageInfo packInfo = pManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}
	
	public static boolean isPackageInstalled(String packagename,PackageManager pkManager) {
		PackageInfo info;
		boolean installed = false;
		try {
			// A lookup miss arrives as NameNotFoundException and leaves installed false.
			info = pkManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			if(info != null)
    			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}	
		return installed;
	}

}
