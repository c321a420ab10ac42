package com.valvolio.webdroid.util;

import android.app.Activity;

/**
 * 在UI线程中执行一段任务，并阻塞当前线程直到UI线程中的任务执行完成
 */
public class UiThreadWaiter {
	private Activity activity;
	private long timeoutMillis;
	private Runnable task;
	/** What the task hands back, e.g. the cursor of a CursorQueryTask. */
	volatile Object result;
	
	public UiThreadWaiter(Activity activity, long timeoutMillis) {
		this.activity = activity;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 执行线程
	 */
	public synchronized void await() {
		// The task set through setTask must call wakeUp when done; otherwise this returns only on
		// timeout or interrupt.
		activity.runOnUiThread(task);//在ui线程中执行任务
		
		try {
			if (timeoutMillis > 0) {
				// A non-positive timeout means waiting indefinitely.
				wait(timeoutMillis);
			} else {
				wait();
			}
		} catch (InterruptedException e) {
			//INGORE
		}
	}

	public void setTask(Runnable task) {
		this.task = task;	
	}
	
	public synchronized void wakeUp() {
		// A wakeUp that comes before await starts waiting is lost.
		notify();
	}
	
}
