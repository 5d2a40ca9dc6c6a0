package com.velrilio.dnewiztraffic;

import android.os.AsyncTask;

/**
 * Runs a screen's AsyncTask on the shared thread pool, so that one screen's slow request does not
 * hold up another's.
 */
public class TaskHelper {

	public static void execute(AsyncTask<Void, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
