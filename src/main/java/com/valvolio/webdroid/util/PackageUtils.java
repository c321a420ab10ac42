/*
 * Static helpers over PackageManager: version and install lookups, icon loading for APK files, a
 * market intent for a package, and launching the system installer. A missing package gives 0 or
 * false rather than an exception.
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

public class PackageUtils {

	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(String packageName, PackageManager packageManager) {
		int versionCode = 0;
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static Intent getMarketIntent(String packageName) {
		String uri = "market://details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.android.vending");
		intent.setData(Uri.parse(uri));
		return intent;
	}

	/**
	 * For an APK file that is not installed, sourceDir and publicSourceDir must point at the file
	 * so loadIcon can read its resources; on earlier SDK levels getApplicationIcon is used. Any
	 * failure, including a file that cannot be parsed, gives the default activity icon.
	 */
	public static Drawable getApkIcon(PackageManager packageManager, String apkPath) {
		try {
			PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			Drawable icon;
			if (DeviceHelper.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
				info.applicationInfo.sourceDir = apkPath;
				info.applicationInfo.publicSourceDir = apkPath;
				icon = info.applicationInfo.loadIcon(packageManager);
			} else {
				icon = packageManager.getApplicationIcon(info.applicationInfo);
			}
			return icon;
		} catch (Exception e) {
			return packageManager.getDefaultActivityIcon();
		}

	}

	/**
	 * A missing file does nothing. While the web server service is running, the installer is
	 * started from the service rather than from the given context.
	 */
	public static void installApk(File apk, Context context) {
		if (apk.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK; an
			// activity context needs no flag.
			if (WebServerService.getInstance() != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				WebServerService.getInstance().startActivity(intent);
			} else {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * NameNotFoundException means not installed, so the result is false.
	 */
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		boolean installed = false;
		try {
			if (packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA) != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

}
