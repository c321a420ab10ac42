package com.valvolio.webdroid.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotificationHelper {
	/**
	 * Static and replaced by every constructor call, so all instances post through the latest
	 * manager.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Shared counter; each push takes its own id, starting at 20, so the sharing notification (id
	 * 1) is never replaced by a push.
	 */
	public static int nextNotificationId = 20;
	private int sharingNotificationId = 1;

	public NotificationHelper(Context paramContext) {
		notificationManager = (NotificationManager) paramContext.getSystemService("notification");
	}

	public void cancelAll() {
		notificationManager.cancelAll();
	}

	public void showPushNotification(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4) {
		long l = System.currentTimeMillis();
		// 0x10 is FLAG_AUTO_CANCEL: tapping the push removes it.
		Notification localNotification = new Notification(R.drawable.img_message_push, paramString2, l);
		localNotification.flags = (0x10 | localNotification.flags);
		RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(), R.layout.message_push_notification);
		if ((paramString3 == null) || (paramString3.equals(""))) {
			localRemoteViews.setImageViewResource(R.id.image, R.drawable.notification_icon);
		} else {
			// The image is fetched synchronously, so this must not run on the UI thread. A non-200
			// reply leaves the image view unset, with no default icon.
			DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
			try {
				HttpGet localHttpGet = new HttpGet(paramString3);
				HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
				if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream localInputStream = localHttpResponse.getEntity().getContent();
					Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
					localInputStream.close();
					localRemoteViews.setImageViewBitmap(R.id.image, localBitmap);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				localRemoteViews.setImageViewResource(R.id.image, R.drawable.notification_icon);
			} finally {
				localDefaultHttpClient.getConnectionManager().shutdown();
			}
		}
		localRemoteViews.setTextViewText(R.id.title, paramString2);
		if ((paramString4 != null) && (!paramString4.equals(""))) {
			localRemoteViews.setTextViewText(R.id.text, paramString4);
		}
		localNotification.contentView = localRemoteViews;
		// Tapping opens the pushed URL; redirects are resolved here, during the build, over the
		// network.
		Intent localIntent = NetworkUtils.createOpenUrlIntent(paramString1, "", true, "", paramContext);
		// The request code is the notification id, so each push keeps its own PendingIntent;
		// 0x8000000 is FLAG_UPDATE_CURRENT.
		localNotification.contentIntent = PendingIntent.getActivity(paramContext, nextNotificationId, localIntent, 0x8000000);
		localNotification.flags = (0x10 | localNotification.flags);
		notificationManager.notify(nextNotificationId, localNotification);
		nextNotificationId = 1 + nextNotificationId;
	}

	/**
	 * Passing false only cancels the notification. Passing true shows nothing when there is
	 * neither a hotspot nor an active network.
	 */
	public void showSharingNotification(Context paramContext, boolean paramBoolean) {
		if (!paramBoolean) {
			notificationManager.cancel(this.sharingNotificationId);
			return;
		}
		if ((!DeviceHelper.isWifiApEnabled(paramContext)) && (!DeviceHelper.isNetworkAvailable(paramContext)))
			return;
		String str1 = paramContext.getString(R.string.http_sharing_on);
		long l = System.currentTimeMillis();
		Notification localNotification = new Notification(R.drawable.icon_notif, str1, l);
		// 0x2 is FLAG_ONGOING_EVENT, so the user cannot swipe the sharing notification away.
		localNotification.flags = (0x2 | localNotification.flags);
		String str2 = paramContext.getString(R.string.http_sharing_on);
		String str3 = paramContext.getString(R.string.touch_cfg);
		Intent localIntent = new Intent(paramContext, MainActivity.class);
		localIntent.putExtra("FileExpertNotificationIntentType", "gotoWebSharing");
		PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, this.sharingNotificationId, localIntent, 0x8000000);
		localNotification.setLatestEventInfo(paramContext, str2, str3, localPendingIntent);
		notificationManager.notify(this.sharingNotificationId, localNotification);
	}
}
