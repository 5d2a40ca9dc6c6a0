/*
 * Posts a push message as a system notification on the "push" channel. Tapping the notification
 * opens the given intent, and it goes away after the tap. Every message uses the same notification
 * id, so a new one replaces the one shown before it. The class also plays the default notification
 * sound, and tells whether any foreground process lists this app's package.
 */
package com.velrilio.dnewiztraffic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Shows push messages as system notifications and plays the notification sound.
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 100;

	private Context mContext;

	public NotificationUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Posts a notification with the title that opens the intent when tapped. The image URL is
	 * not shown; a null one is the text-only form.
	 */
	public void showNotificationMessage(String title, Intent intent, String imageUrl) {
		// A null or empty title posts nothing.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This runs on every call. Creating a channel that already exists with the same id does
		// not add a second channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// With request code 0 the same PendingIntent is reused, and FLAG_UPDATE_CURRENT replaces
		// its extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// The fixed id (100) makes each message replace the previous one rather than stack.
		manager.notify(NOTIFICATION_ID, notification);
	}

	public void playNotificationSound() {
		Ringtone ringtone = RingtoneManager.getRingtone(mContext,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone can return null when no notification sound can be found, and then nothing
		// plays.
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * True unless one of the app's processes is in the foreground.
	 */
	public static boolean isAppIsInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
				// Only processes at IMPORTANCE_FOREGROUND count. A visible or service process of
				// the app still gives true.
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
