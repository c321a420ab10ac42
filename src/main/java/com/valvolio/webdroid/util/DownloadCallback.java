package com.valvolio.webdroid.util;

/**
 * Progress events (0 to 100) and completion events from FileDownloader.download.
 */
public interface DownloadCallback {

    /**
     * complete callback.
     */
    public void onComplete();

    /**
     * progress callback.
     *
     * @param percent percent.
     */
    public void onProgress(int percent);

}
