/*
 * Static helpers that build and show the app's dialogs and start the update and rating actions.
 * getDialog supplies the themed builder that the other dialogs are built on. Values read and
 * written through MydroidApp.getSettings() decide when the change log and the rate prompt appear:
 * a stored previous version code for the first, an open counter for the second. Updates either run
 * UpdateProgressTask, open the store app, or start UpdateService with the download URL.
 */
package com.valvolio.webdroid.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MyUpdater;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.UpdateService;
import com.valvolio.webdroid.task.UpdateProgressTask;
import com.valvolio.webdroid.util.PackageUtil;
import com.valvolio.webdroid.util.Util;

@SuppressWarnings("deprecation")
public class WebDroidAlertDialog {
	/**
	 * Applied only where the builder constructor that takes a theme exists, API 11 (Honeycomb) and
	 * later.
	 */
	private static int HC_THEME = AlertDialog.THEME_HOLO_LIGHT;
	@SuppressLint("InlinedApi")
	public static AlertDialog.Builder getDialog(Context context){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			return new AlertDialog.Builder(context, HC_THEME);
		}
		else
			return new AlertDialog.Builder(context);
	}
	
	public static void ask4Update(final Activity context,String url,int useApk){
		
		// useApk 1 downloads directly, 0 prefers the store app and falls back to the download, and
		// any other value does nothing. The cast means context must be a MainActivity or a
		// ClassCastException is thrown.
		if(useApk ==1){
			new UpdateProgressTask((MainActivity)context,url).execute();
		}
		else if(useApk==0){
			if(PackageUtil.isPackageInstalled("com.android.vending",context.getPackageManager())){
				context.startActivity(PackageUtil.openAppWithMrket("com.valvolio.webdroid"));
			}
			else{
				new UpdateProgressTask((MainActivity)context,url).execute();
			}
		}
	}
	
	public static void showChangeLog(final Activity activity,boolean forceshow,final Runnable actionAfterDismiss){
		final int curVersion = Util.getVersionCode(activity);
		int preVersion = MydroidApp.getSettings().getPreviousVersion();
		// Without forceshow the log is shown only if a version was stored before and differs from
		// the current one: stored 5 and current 6 saves 6, then calls itself with forceshow true.
		// A stored -1 only saves the version, so a first install sees no log.
		if(!forceshow){
			if(preVersion != -1){
				if(preVersion != curVersion){
					MydroidApp.getSettings().setVersion(curVersion);
					showChangeLog(activity,true,actionAfterDismiss);
				}
			}
			else{
				MydroidApp.getSettings().setVersion(curVersion);
			}
		}
		else{
			// actionAfterDismiss runs only when the OK button is pressed, not when the dialog is
			// dismissed any other way.
			String log = activity.getString(R.string.log);
			TextView view = new TextView(activity);
			view.setTextSize(18);
			view.setPadding(15, 15, 15, 15);
			view.setText(log);
			view.setTextColor(Color.BLACK);
			AlertDialog dialog = WebDroidAlertDialog.getDialog(activity)
					.setTitle(R.string.change_log)
					.setView(view)
					.setPositiveButton(R.string.Okay,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if(actionAfterDismiss != null){
										actionAfterDismiss.run();
									}
								}
							}).create();
			dialog.show();
		}
	}
	
	public static void checkNeedShowUpdateDialog(final Activity activity,final String downloadUrl) {
		
		getDialog(activity)
			.setTitle(R.string.update)
			.setMessage(R.string.dialog_update)
			.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// UpdateService receives the title resource id and the URL to download as
					// extras.
					Intent updateIntent = new Intent(activity, UpdateService.class);
					updateIntent.putExtra("titleId", R.string.app_name);
					updateIntent.putExtra("downloadUrl", downloadUrl);
					activity.startService(updateIntent);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create().show();
	}
	
	public static void showRateDialogDetil(Activity context,boolean startforresult){
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		String market_addr = "https://play.google.com/store/apps/details?id=com.valvolio.webdroid";
		// The alternate distribution channel's page wins first; otherwise the store app's market
		// address is used when that app is installed, and the web page is the fallback.
		if(MyUpdater.isDisChannelAmazon()){
			market_addr = "http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.webdroid";
		}
		else if(PackageUtil.isPackageInstalled("com.android.vending", context.getPackageManager())){
			market_addr = "market://details?id=com.valvolio.webdroid";
			// Fixing the package sends the intent straight to the store app instead of asking
			// which app should open it.
			intent.setPackage("com.android.vending");
		}
		intent.setData(Uri.parse(market_addr));
		// With startforresult the store is opened with request code 294, so the result comes back
		// to this activity.
		if(startforresult) 
			context.startActivityForResult(intent, 294);
		else
			context.startActivity(intent);
	}
	
	public static void showRateActivity(final Activity context){
		// A stored count of -2 skips the prompt completely; any other value is incremented and
		// saved on each call.
		int lastOpenCount = MydroidApp.getSettings().getLast_open_count();
		if(lastOpenCount != -2){
			lastOpenCount++;
			MydroidApp.getSettings().setLast_open_count(lastOpenCount);
			// The dialog appears once the count passes 3, so starting from 0 it shows on the
			// fourth call, then the count returns to 0 and it comes back every fourth call.
			if(lastOpenCount>3){
				getDialog(context)
				.setTitle(R.string.rate_and_share_title)
				.setMessage(
						context.getString(R.string.rate_and_share))
				.setNeutralButton(R.string.share,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Util.share_to_friend(context,true);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.rate,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								showRateDialogDetil(context,true);
							}

						}).create().show();
				MydroidApp.getSettings().setLast_open_count(0);
			}
		}
	}
	
	
	
}
