/*
 * Schedules and cancels a repeating wake-up broadcast to AlarmReceiver, and starts the alarm once
 * on the app's first run. startAlarm and stopAlarm must build matching PendingIntents, or the
 * cancel would not reach the alarm that was set. startService reads two stored flags: a first-run
 * marker and the automatic-notification preference, which defaults to on.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;

public class AlarmScheduler {

	/**
	 * Thirteen hours between repeats; for example, an alarm at 08:00 fires again at 21:00 and then
	 * at 10:00 the next day.
	 */
	public static final long ALARM_INTERVAL = 13 * AlarmManager.INTERVAL_HOUR;
	/**
	 * Computed once when the class loads, as ten seconds after that moment, so every later
	 * startAlarm reuses this fixed time; AlarmManager fires at once for a trigger time already in
	 * the past.
	 */
	public static final long FIRST_ALARM = System.currentTimeMillis() + 10000;

	public static void startAlarm(Context context, boolean showToast) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Same request code 0 and same explicit intent as stopAlarm, which is what lets the cancel
		// there match this alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, FIRST_ALARM, ALARM_INTERVAL, pendingIntent);
		if (showToast) {
			Toast.makeText(context, context.getString(R.string.vaccination_notification_start), Toast.LENGTH_SHORT).show();
		}
	}

	public static void stopAlarm(Context context, boolean showToast) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		if (showToast) {
			Toast.makeText(context, context.getString(R.string.vaccination_notification_end), Toast.LENGTH_SHORT).show();
		}
	}

	public static void startService(Context context) {
		// The first-run flag is set before the preference is read, so this runs once; later calls
		// do nothing even if auto notifications were off the first time.
		boolean first_notification_run = Settings.getBooleanValue(context, "first_notification_run", false);
		if (!first_notification_run) {
			Settings.setBooleanValue(context, "first_notification_run", true);

			boolean autoEnabled = Settings.getBooleanValue(context, "pref_auto_vaccination_notification", true);
			if (autoEnabled) {
				startAlarm(context, false);
			}
		}

	}

}
