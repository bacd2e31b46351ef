/*
 * Turns a Bundle of notification data into a system notification whose tap opens MainActivity. The
 * bundle supplies the title and body. Through one of two boolean flags it also chooses which
 * detail screen the activity should open and which extras go with it. A random id ties each
 * notification to its own PendingIntent, so several can be shown at once.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.ui.MainActivity;

public class NotificationCreator {

	public static void create(Context context, Bundle bundle) {

		String notificationTitle = bundle.getString("NotificationTitle");
		String notificationBody = bundle.getString("NotificationBody");

		Intent notificationIntent = new Intent(context, MainActivity.class);

		// Set on every path, whichever detail flag follows, so the activity can tell it was
		// launched from a notification.
		notificationIntent.putExtra("NewNotification", true);
		
		// Health-day details win: if both flags are set, only the health-day extras are copied;
		// with neither, the activity gets just NewNotification.
		if (bundle.getBoolean("StartHealthDayDetails", false)) {
			notificationIntent.putExtra("StartHealthDayDetails", true);
			notificationIntent.putExtra("Description", bundle.getString("Description"));
			notificationIntent.putExtra("NotificationTitle", bundle.getString("NotificationTitle"));
		}else if (bundle.getBoolean("StartVaccinationDayDetails", false)) {
			notificationIntent.putExtra("StartVaccinationDayDetails", true);
			// getInt returns 0 for a missing key, so an absent childId or groupId reaches the
			// activity as 0.
			notificationIntent.putExtra("childId", bundle.getInt("childId"));
			notificationIntent.putExtra("groupId", bundle.getInt("groupId"));
		}
		
		// A value from 0 to 999 used as both request code and notification id; distinct values
		// keep FLAG_UPDATE_CURRENT from overwriting another notification's extras and keep notify
		// from replacing it.
		int notification_id = (int) (Math.random() * 1000);
		// CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on top and hands it the
		// new extras through onNewIntent instead of stacking a second instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, notification_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Lights are yellow with 1 ms on and 2 ms off; the suppression covers the deprecated
		// getNotification call that builds the result.
		@SuppressWarnings("deprecation")
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(notificationTitle)
				.setContentText(notificationBody)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_moh)
				.setLights(Color.YELLOW, 1, 2)
				.setAutoCancel(true)
				.setSound(defaultSound)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notification_id, notification);
	}

}
