/*
 * Downloads the update file on a background thread into the service's download folder, reporting
 * progress through the service's callback. An exception while downloading posts message -1 to the
 * service handler.
 */
package com.valvolio.webdroid;

import android.os.Environment;
import android.os.Message;

import com.valvolio.webdroid.util.FileDownloader;

class DownloadThread extends Thread {
    final UpdateService service;

    DownloadThread(UpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // If storage is not mounted or the folder can't be created, nothing is downloaded and no
        // handler message is sent, but the service is still stopped below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (service.downloadDir.exists() || service.downloadDir.mkdirs()) {
                try {
                    FileDownloader.download(service.downloadUrl, service.targetFile, false, service.callback);
                } catch (Exception e) {
                    Message message = service.handler.obtainMessage();
                    message.what = -1;
                    service.handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }
        service.stopSelf();
    }
}
