package com.velrilio.dnewiztraffic;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Runs a screen's AsyncTask on the shared thread pool, so that one screen's slow request does not
 * hold up another's.
 */
public class TaskHelper {

	public static void execute(AsyncTask<Void, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Says, on the screen's UI thread, that a reply from the server could not be read. */
	public static void showUnreachable(final Activity screen) {
		screen.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(screen, "Could not reach the server.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
