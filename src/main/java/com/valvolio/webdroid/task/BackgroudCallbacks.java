/*
 * Hooks BackgroudTask calls: onStart, doWork off-thread, then onEnd or onCancel.
 */
package com.valvolio.webdroid.task;

public interface BackgroudCallbacks
{
	void doWork(BackgroudTask task);
	
	void onCancel(BackgroudTask task);

	void onEnd(BackgroudTask task);
	
	void onStart(BackgroudTask task);
}
