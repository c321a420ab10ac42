/*
 * Holds the arguments of one content query and, when run, passes them together with itself and its
 * UiThreadWaiter to a CursorLoadingTask and starts loading. DeviceHelper.queryCursor hands an
 * instance to a waiter through setTask, then awaits that waiter and reads its result field.
 */
package com.valvolio.webdroid.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;

class CursorQueryTask implements Runnable {

	private final Activity activity;
	private final Uri uri;
	private final String[] projection;
	private final String selection;
	private final String[] selectionArgs;
	private final String sortOrder;
	private final UiThreadWaiter waiter;

	CursorQueryTask(Activity activity, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, UiThreadWaiter waiter) {
		this.activity = activity;
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		this.waiter = waiter;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		CursorLoadingTask task;

		// The loader gets this runnable and the waiter as well as the query arguments; how the
		// cursor reaches waiter.result is left to CursorLoadingTask.
		task = new CursorLoadingTask(this, activity, 
				uri, projection, selection, selectionArgs, sortOrder, waiter);
		task.startLoading();
	}

}
