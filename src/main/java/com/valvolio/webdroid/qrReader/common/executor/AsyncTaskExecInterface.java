package com.valvolio.webdroid.qrReader.common.executor;

import android.os.AsyncTask;

/**
 * Custom type for execution of AsyncTasks which has the same signature as {@link AsyncTask#execute(Object[])}
 */
public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
