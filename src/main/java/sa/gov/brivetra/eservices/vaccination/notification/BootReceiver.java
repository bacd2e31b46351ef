package sa.gov.brivetra.eservices.vaccination.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Reschedules the repeating alarm after boot while automatic notifications are on.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Settings.getBooleanValue(context, "pref_auto_vaccination_notification", true))
			AlarmScheduler.startAlarm(context, false);
	}

}
