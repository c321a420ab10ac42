package com.valvolio.webdroid.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.valvolio.webdroid.webserver.WebServerService;

import java.io.File;

public class PackageUtils {

	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(String paramString, PackageManager paramPackageManager) {
		int i = 0;
		try {
			PackageInfo localPackageInfo = paramPackageManager.getPackageInfo(paramString, 128);
			i = localPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		}
		return i;
	}

	public static Intent getMarketIntent(String paramString) {
		String str = "market://details?id=" + paramString;
		Intent localIntent = new Intent("android.intent.action.VIEW");
		localIntent.setPackage("com.android.vending");
		localIntent.setData(Uri.parse(str));
		return localIntent;
	}

	/**
	 * Reads the icon from an APK file that is not installed. Setting both source paths on SDK 8
	 * and above lets loadIcon read resources from that file. Any failure gives the default
	 * activity icon.
	 */
	public static Drawable getApkIcon(PackageManager paramPackageManager, String paramString) {
		try {
			PackageInfo localPackageInfo = paramPackageManager.getPackageArchiveInfo(paramString, PackageManager.GET_ACTIVITIES);
			Drawable localDrawable;
			if (DeviceHelper.getSdkVersion() >= 8) {
				localPackageInfo.applicationInfo.sourceDir = paramString;
				localPackageInfo.applicationInfo.publicSourceDir = paramString;
				localDrawable = localPackageInfo.applicationInfo.loadIcon(paramPackageManager);
			} else {
				localDrawable = paramPackageManager.getApplicationIcon(localPackageInfo.applicationInfo);
			}
			return localDrawable;
		} catch (Exception e) {
			return paramPackageManager.getDefaultActivityIcon();
		}

	}

	public static void installApk(File paramFile, Context paramContext) {
		if (paramFile.exists()) {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setDataAndType(Uri.fromFile(paramFile), "application/vnd.android.package-archive");
			// Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK (0x10000000); an
			// activity context needs no flag.
			if (WebServerService.getInstance() != null) {
				localIntent.setFlags(0x10000000);
				WebServerService.getInstance().startActivity(localIntent);
			} else {
				paramContext.startActivity(localIntent);
			}
		}
	}

	/**
	 * True only when the package manager knows the package; a missing package gives false, not an
	 * exception.
	 */
	public static boolean isPackageInstalled(String s, PackageManager packagemanager) {
		boolean flag = false;
		try {
			if (packagemanager.getPackageInfo(s, 129) != null) {
				flag = true;
			}
		} catch (PackageManager.NameNotFoundException namenotfoundexception) {
		}
		return flag;
	}

}
