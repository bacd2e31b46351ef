/*
 * Decides on each alarm whether the daily check is due by comparing today's formatted date with
 * the last one logged, and starts the wake-lock service only when they differ.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

import sa.gov.brivetra.eservices.vaccination.commons.Constant;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;

/**
 * Target of the repeating alarm. Runs the vaccination day check through WakeLockIntentService at
 * most once a calendar day; NotificationLogDAO keeps the day of the last check.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationLogDAO notificationLog = NotificationLogDAO.getInstance(context);
			Date lastDate = notificationLog.getNotificationDate();
			Date currentDate = new Date();
			// The comparison is on date strings in Constant.DateFormat, so two times on the same
			// day count as equal; with no logged date, as on first run, the check always runs.
			if (lastDate == null || !DateUtil.getDateAsString(lastDate, Constant.DateFormat)
					.equals(DateUtil.getDateAsString(currentDate, Constant.DateFormat))) {
				// The date is logged before the service starts, so a second alarm the same day is
				// skipped even if the start then fails.
				notificationLog.insertNotificationDate(currentDate);
				WakeLockIntentService.startService(context, new Intent(context, WakeLockIntentService.class));
			}
		} catch (Exception ex) {
			// Failures are only logged; one that happens before the insert leaves the log
			// unchanged, so the next alarm tries again.
			Log.e("Vaccination", "AlarmReceiver onReceive", ex);
		}
	}

}
