/*
 * Receives download callbacks for the update service and mirrors them into the service's progress
 * notification. onProgress updates the bar and percent text, and then sleeps the calling thread.
 * onComplete marks the notification as done and checks that the downloaded file is a valid APK. If
 * it is, onComplete sends message 0 to the service's handler, which starts installation.
 */
package com.valvolio.webdroid;

import android.app.Notification;
import android.os.Message;

import com.valvolio.webdroid.util.DownloadCallback;

class DownloadProgressListener implements DownloadCallback {

    final UpdateService service;

    DownloadProgressListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onComplete() {
        service.notification.defaults = Notification.DEFAULT_SOUND;
        service.notification.contentIntent = service.pendingIntent;
        service.notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, service.getString(R.string.updated));
        service.notificationManager.notify(service.notificationId, service.notification);
        // Nothing is sent to the handler when the file is missing, is not a regular file, or fails
        // the APK check.
        if (service.targetFile.exists() && service.targetFile.isFile()) {
            boolean isValid = service.isValidApk(service.targetFile.getPath());
            if (isValid) {
                Message message = service.handler.obtainMessage();
                message.what = 0;
                service.handler.sendMessage(message);
            }
        }
        // The notification is cancelled whatever the check found, right after it was posted as
        // finished.
        service.notificationManager.cancel(service.notificationId);
    }

    @Override
    public void onProgress(int progress) {
        service.notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, progress, false);
        service.notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, progress + "%");
        // The notification is only posted at multiples of ten. For example, progress 37 changes
        // the view but is not posted until a later multiple of ten arrives.
        if (progress % 10 == 0) {
            service.notificationManager.notify(service.notificationId, service.notification);
        }
        try {
            // Pauses whichever thread delivers the callback for 200 ms on every progress update.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
