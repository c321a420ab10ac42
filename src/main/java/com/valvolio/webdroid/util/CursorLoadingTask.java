package com.valvolio.webdroid.util;

import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads the query of a CursorQueryTask; the delivered cursor goes to the waiter's result and the
 * waiting thread is woken.
 */
class CursorLoadingTask extends CursorLoader {
	private final UiThreadWaiter waiter;

	CursorLoadingTask(CursorQueryTask owner, Activity activity, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, UiThreadWaiter waiter) {
		super(activity, uri, projection, selection, selectionArgs, sortOrder);
		this.waiter = waiter;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		// The loader's own delivery runs first. The waiting thread is released only after that.
		super.deliverResult(cursor);
		// The result is set before wakeUp, so the woken thread always finds this cursor.
		waiter.result = cursor;
		waiter.wakeUp();
	}
}
