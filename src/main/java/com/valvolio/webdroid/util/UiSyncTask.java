/*
 * Runs a Runnable on an activity's UI thread and blocks the caller until goOn notifies it or
 * mMillis elapses; 0 means no time limit. execute calls goOn after the task, while waitFor leaves
 * that call to others.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;

public class UiSyncTask {

	private Activity mActivity;
	private long mMillis;
	private Runnable mRunnable;

	public UiSyncTask(Activity activity) {
		mActivity = activity;
	}

	public UiSyncTask(Activity activity, long millis) {
		mActivity = activity;
		this.mMillis = millis;
	}

	public UiSyncTask(Activity activity, Runnable runnable) {
		mActivity = activity;
		this.mRunnable = runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.mRunnable = runnable;
	}

	/**
	 * The monitor stays held until wait releases it, so off the UI thread the posted goOn can't
	 * notify first.
	 */
	public synchronized void execute() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRunnable.run();
				goOn();
			}
		});
		try {
			if (mMillis > 0)
				wait(mMillis);
			else
				wait();
		} catch (InterruptedException e) {
		}
	}

	public synchronized void waitFor() {
		mActivity.runOnUiThread(mRunnable);
		try {
			if (mMillis > 0)
				wait(mMillis);
			else
				wait();
		} catch (InterruptedException e) {
		}
	}

	public synchronized void goOn() {
		notify();
	}
}
