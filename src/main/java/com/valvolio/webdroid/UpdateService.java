/*
 * Downloads an update file and offers it for installation, showing progress in a notification.
 * onStartCommand reads the URL and the optional title and icon ids, builds the target path in the
 * download directory, posts notification 100 at 0% and starts a DownloadThread. That thread,
 * UpdateHandler and DownloadProgressListener all receive this service and share its fields.
 * installDownloadedApk lets them hand the finished file to the system installer.
 */
package com.valvolio.webdroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.util.ApkUtils;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.DownloadCallback;

import java.io.File;

public class UpdateService extends Service {

	/**
	 * 正在运行的服务
	 */
	public static boolean isRunning = false;
	/**
	 * 更新ID
	 */
	int notificationId = 100;

	/**
	 * Set from the "downloadUrl" extra on each start; it must contain a '.' for the file name to
	 * be built.
	 */
	String downloadUrl = null;

	/**
	 * These defaults are used unless the start intent carries "titleId" or "img".
	 */
	private int titleResId = R.string.updating;
	private int iconResId = R.drawable.ic_launcher;

	/**
	 * 通知对象
	 */
	NotificationManager notificationManager = null;
	Notification notification = null;
	/**
	 * 点击notification时携带的intent
	 */
	PendingIntent pendingIntent = null;

	File downloadDir = null;
	/**
	 * Where the download is written: the download directory plus md5 of the URL and the URL's
	 * extension.
	 */
	File targetFile = null;

	Handler handler = new UpdateHandler(this);
	DownloadCallback callback = new DownloadProgressListener(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloadUrl = intent.getStringExtra("downloadUrl");
		if (intent.hasExtra("titleId")) {
			titleResId = intent.getIntExtra("titleId", R.string.updating);
		}
		if (intent.hasExtra("img")) {
			iconResId = intent.getIntExtra("img", R.drawable.ic_launcher);
		}
		downloadDir = FileFactory.create(DeviceHelper
				.getDownloadPath());
		isRunning = true;
		if (!downloadDir.exists())
			downloadDir.mkdir();
		// The name is DeviceHelper.md5 of the URL plus everything from the last '.', so
		// ".../app.apk" gives md5 + ".apk". A URL without '.' makes lastIndexOf return -1, and
		// substring then throws.
		String fileName = DeviceHelper.md5(downloadUrl)
				+ downloadUrl.substring(downloadUrl.lastIndexOf("."));
		targetFile = FileFactory.create(downloadDir.getPath()
				+ File.separator + fileName);

		// 启动通知，更新UI
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.progressbar_notification);
		// 设置下载过程中，点击通知栏，回到主界面
		Intent updateIntent = new Intent();
		updateIntent.setClass(this, MainActivity.class);
		// The title id doubles as the request code; FLAG_UPDATE_CURRENT reuses a matching
		// PendingIntent with the new intent's extras.
		pendingIntent = PendingIntent.getActivity(this, titleResId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.icon = iconResId; // 设置图标
		notification.tickerText = getString(titleResId);
		notification.contentIntent = pendingIntent;
		notification.when = System.currentTimeMillis();
		// The progress bar has a maximum of 100 and starts at 0, matching the "0%" text.
		notification.contentView.setProgressBar(R.id.app_upgrade_progressbar,
				100, 0, false);
		notification.contentView.setTextViewText(R.id.app_upgrade_progresstext,
				"0%");
		notification.contentView.setImageViewResource(R.id.image, iconResId);
		notification.contentView.setTextViewText(R.id.tip, getString(titleResId));
		// Cancelling first removes any earlier notification with this id before the new one
		// appears.
		notificationManager.cancel(notificationId);
		notificationManager.notify(notificationId, notification);

		// 开启一个新的线程下载
		new DownloadThread(this).start();

		// Restarted after its process is killed, the service gets this intent again, never a null one.
		return START_REDELIVER_INTENT;
	}

    // Lets the helper classes of this service start the APK install.
    static void installDownloadedApk(UpdateService service, File apkFile) {
        service.installApk(apkFile);
    }

    private void installApk(File apkFile) {
        // Only an existing file whose name passes ApkUtils.isApk is handed to the installer.
        if(apkFile.exists()) {
        	if(ApkUtils.isApk(apkFile.getName())) {
	            Uri uri = Uri.fromFile(apkFile);
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setDataAndType(uri, "application/vnd.android.package-archive");
	            startActivity(intent);
        	}
        }
    }

    /**
     * Returns true when PackageManager can parse the archive at fullPath; a null result or any
     * exception gives false.
     */
    public boolean isValidApk(String fullPath) {
        boolean result = false;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(fullPath, PackageManager.GET_ACTIVITIES);
            result = info != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service can only be started.
		return null;
	}

}
