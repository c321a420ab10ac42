/*
 * Collects device info, then writes and uploads the crash log away from the crashing thread.
 * Afterwards it deletes the local log, so no copy stays on the device.
 */
package com.valvolio.webdroid;

import java.io.File;

class SaveCrashLogThread extends Thread {
    final CrashHandler crashHandler;
	private final Throwable throwable;

    SaveCrashLogThread(CrashHandler crashHandler, Throwable throwable) {
        this.crashHandler = crashHandler;
    	this.throwable = throwable;
    }

    @Override
    public void run() {
    	crashHandler.collectDeviceInfo(crashHandler.context);
        File logFile = CrashHandler.saveCrashLog(crashHandler, this.throwable);
        if(logFile != null && logFile.exists()) {
        	logFile.delete();
        }
    }
}
