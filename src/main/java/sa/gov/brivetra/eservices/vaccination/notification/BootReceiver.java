package sa.gov.brivetra.eservices.vaccination.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Reschedules the repeating alarm after boot without reading the notification preference.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmScheduler.startAlarm(context, false);
	}

}
