/*
 * Posts two kinds of notifications through a NotificationManager held in a static field, which the
 * constructor sets. showPushNotification builds a custom-layout push with an icon that may be
 * downloaded and a tap action from NetworkUtils.createOpenUrlIntent. showSharingNotification shows
 * or cancels an ongoing notification that opens MainActivity. Push ids come from a static counter
 * starting at 20, while the sharing notification uses id 1, so the two kinds never replace each
 * other.
 */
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
	 * Static: each construction overwrites it, so the manager from the latest context serves all
	 * instances.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Starts above the sharing id of 1 and is shared by all instances, so each push gets a new id
	 * instead of replacing the last push.
	 */
	public static int nextNotificationId = 20;
	private int sharingNotificationId = 1;

	public NotificationHelper(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void cancelAll() {
		notificationManager.cancelAll();
	}

	public void showPushNotification(Context context, String link, String title, String iconUrl, String content) {
		long when = System.currentTimeMillis();
		// FLAG_AUTO_CANCEL: tapping the push removes it.
		Notification notification = new Notification(R.drawable.img_message_push, title, when);
		notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.message_push_notification);
		// A null or empty icon URL uses the bundled icon. Any other URL is downloaded on the
		// calling thread; a non-200 reply sets no image, so the layout's own image stays.
		if ((iconUrl == null) || (iconUrl.equals(""))) {
			views.setImageViewResource(R.id.image, R.drawable.notification_icon);
		} else {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(iconUrl);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream in = response.getEntity().getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					views.setImageViewBitmap(R.id.image, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download falls back to the bundled icon.
				views.setImageViewResource(R.id.image, R.drawable.notification_icon);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		views.setTextViewText(R.id.title, title);
		// The title is always set, but the text only when content is non-empty, so the layout's
		// default text stays otherwise.
		if ((content != null) && (!content.equals(""))) {
			views.setTextViewText(R.id.text, content);
		}
		notification.contentView = views;
		// With useMarket true and no preferred package, store links open in the market app when it
		// is installed; redirects are followed here, on the calling thread.
		Intent intent = NetworkUtils.createOpenUrlIntent(link, "", true, "", context);
		// The request code is the notification id, so each push keeps its own PendingIntent.
		notification.contentIntent = PendingIntent.getActivity(context, nextNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
		notificationManager.notify(nextNotificationId, notification);
		// Bumped after notify, so pushes get ids 20, 21, 22 and so on.
		nextNotificationId = 1 + nextNotificationId;
	}

	/**
	 * show false cancels id 1 and returns. show true posts only when the Wi-Fi hotspot is on or a
	 * network is available; otherwise nothing is posted and any earlier sharing notification stays
	 * as it was.
	 */
	public void showSharingNotification(Context context, boolean show) {
		if (!show) {
			notificationManager.cancel(this.sharingNotificationId);
			return;
		}
		if ((!DeviceHelper.isWifiApEnabled(context)) && (!DeviceHelper.isNetworkAvailable(context)))
			return;
		String ticker = context.getString(R.string.http_sharing_on);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_notif, ticker, when);
		// FLAG_ONGOING_EVENT: the user cannot swipe the sharing notification away.
		notification.flags = (Notification.FLAG_ONGOING_EVENT | notification.flags);
		String title = context.getString(R.string.http_sharing_on);
		String text = context.getString(R.string.touch_cfg);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("FileExpertNotificationIntentType", "gotoWebSharing");
		// Request code 1 plus FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
		// extras each time.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, this.sharingNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		notificationManager.notify(this.sharingNotificationId, notification);
	}
}
