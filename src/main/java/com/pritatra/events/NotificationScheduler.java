/*
 * Schedules a daily repeating broadcast, cancels it, plays a reminder sound on the shared
 * MainActivity player, and posts or removes an ongoing notification. The notification's buttons
 * send "stopAlarm", "playAlarm" or "pauseAlarm" broadcasts, which NewAlarmReceiver handles. Each
 * notification is posted under DAILY_REMINDER_REQUEST_CODE, so a new post replaces the one shown
 * and "remove" clears it.
 */
package com.pritatra.events;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public class NotificationScheduler {

	/**
	 * Serves as both the daily alarm's request code and the notification id. cancelReminder must
	 * use the same value to match the PendingIntent, and "remove" must use it to clear the
	 * notification.
	 */
	public static final int DAILY_REMINDER_REQUEST_CODE = 100;
	public static final String TAG = "NotificationScheduler";

	/**
	 * cls is both the component enabled here and the target of the repeating broadcast. The time
	 * is taken in the local time zone.
	 */
	public static void setReminder(Context context, Class<?> cls, int hour,
			int min) {
		Log.d("reminder", "called " + hour + " " + min);

		Calendar calendar = Calendar.getInstance();

		Calendar setcalendar = Calendar.getInstance();
		setcalendar.set(Calendar.HOUR_OF_DAY, hour);
		setcalendar.set(Calendar.MINUTE, min);
		setcalendar.set(Calendar.SECOND, 0);

		// Example: called at 14:30 with hour 9 and min 0, the target is today at 09:00:00. That is
		// before now, so it moves to 09:00:00 tomorrow.
		if (setcalendar.before(calendar))
			setcalendar.add(Calendar.DATE, 1);

		// Enable a receiver

		ComponentName receiver = new ComponentName(context, cls);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		Intent intent1 = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				DAILY_REMINDER_REQUEST_CODE, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast comes at setcalendar, then one every INTERVAL_DAY. Calling again
		// with the same request code and FLAG_UPDATE_CURRENT replaces the earlier schedule.
		am.setRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Rebuilds an intent with the same cls and request code as setReminder so the matching
	 * PendingIntent is found. AlarmManager.cancel stops the schedule, and PendingIntent.cancel
	 * drops the token itself.
	 */
	public static void cancelReminder(Context context, Class<?> cls) {
		// Disable a receiver

		ComponentName receiver = new ComponentName(context, cls);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		Intent intent1 = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				DAILY_REMINDER_REQUEST_CODE, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	public static void showNotification(Context context, Class<?> cls,
			String title, String content, Uri fileUri) {

		MediaPlayer mMediaPlayer = MainActivity.mMediaPlayer;
		try {
			// The shared player may still hold the last alarm, so it goes back to idle first.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(context, fileUri);

			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// Playback and the notification happen only when the alarm stream volume is above
			// zero. The sound itself is routed to the music stream.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {

				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// setAudioStreamType must come before prepare to take effect. prepare blocks until
				// the source is ready.
				mMediaPlayer.prepare();
				mMediaPlayer.start();

				notificationBuilder(context, cls, "pause");

			}

		} catch (IOException e) {
			System.out.println("OOPS");
		}

		Log.d("reminder", "Notification triggered");

	}

	/**
	 * type picks the layout: "play" shows stop and play buttons, "pause" shows stop and pause, and
	 * "remove" cancels the posted notification and returns early.
	 */
	public static void notificationBuilder(Context context, Class<?> cls,
			String type) {

		Intent notificationIntent = new Intent(context, cls);
		// Tapping the notification opens cls on top of its parent stack. FLAG_ACTIVITY_CLEAR_TOP
		// closes any activities above an existing cls instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(cls);
		stackBuilder.addNextIntent(notificationIntent);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);

		PendingIntent pendingIntent = stackBuilder.getPendingIntent(
				DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent intent1 = new Intent("stopAlarm");
		// Each button broadcast has its own action and request code (4241 stop, 4242 pause, 4243
		// play), so each one gets a distinct PendingIntent.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 4241,
				intent1, 0);

		Notification notification = null;
		if (type.equals("play")) {

			Intent intent2 = new Intent("playAlarm");
			PendingIntent pintent2 = PendingIntent.getBroadcast(context, 4243,
					intent2, 0);

			notification = mBuilder
					.setContentTitle("Gita shloka")
					.setContentText("Gita adhyay 3")
					.setSmallIcon(R.mipmap.icon)
					.setContentIntent(pendingIntent)
					.setPriority(Notification.PRIORITY_MAX)
					.addAction(R.drawable.messenger_bubble_large_blue, "stop",
							pintent)
					.addAction(R.drawable.messenger_bubble_large_blue, "play",
							pintent2).build();
			// FLAG_ONGOING_EVENT stops the user from swiping the notification away. It is cleared
			// by the "remove" branch, which the stop button reaches through NewAlarmReceiver.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

		} else if (type.equals("pause")) {

			Intent intent2 = new Intent("pauseAlarm");
			PendingIntent pintent2 = PendingIntent.getBroadcast(context, 4242,
					intent2, 0);

			notification = mBuilder
					.setContentTitle("Gita shloka")
					.setContentText("Gita adhyay 3")
					.setSmallIcon(R.mipmap.icon)
					.setContentIntent(pendingIntent)
					.setPriority(Notification.PRIORITY_MAX)
					.addAction(R.drawable.messenger_bubble_large_blue, "stop",
							pintent)
					.addAction(R.drawable.messenger_bubble_large_blue, "pause",
							pintent2).build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		else if (type.equals("remove")) {

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.cancel(DAILY_REMINDER_REQUEST_CODE);

			return;
		}

		// After "play" or "pause", lights are added to the defaults. The notification is posted
		// under the shared id, replacing the one on screen.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(DAILY_REMINDER_REQUEST_CODE, notification);
	}
}
