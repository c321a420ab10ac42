/*
 * Handles the download outcome messages sent by the update service, on the thread whose looper the
 * handler was created on. Message -1 shows a failure toast and removes the notification; message 0
 * shows success and installs the downloaded APK. Every message, including unknown codes, clears
 * UpdateService.isRunning so another update can start.
 */
package com.valvolio.webdroid;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
    final UpdateService service;

    UpdateHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                Toast.makeText(service.getApplicationContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                service.notificationManager.cancel(service.notificationId);
                UpdateService.isRunning = false;
                break;

            case 0:
                Toast.makeText(service.getApplicationContext(), R.string.download_success, Toast.LENGTH_LONG).show();
                UpdateService.installDownloadedApk(service, service.targetFile);
                UpdateService.isRunning = false;
                break;
            default:
                UpdateService.isRunning = false;
                break;
        }
    }
}
