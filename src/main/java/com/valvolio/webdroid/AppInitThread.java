/*
 * Runs the app's system service setup on a background thread instead of the caller's.
 */
package com.valvolio.webdroid;

class AppInitThread extends Thread {

    final MydroidApp app;

    AppInitThread(MydroidApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.initSystemServices();
    }
}
