/*
 * Runs the vaccination day check on a worker thread under a partial wake lock, so the CPU stays
 * awake until the check finishes. Callers go through startService, which takes the lock before
 * starting the service. onStartCommand takes it again when it is not held or on redelivery, and
 * onHandleIntent releases it after the task. A single reference-counted lock is shared across
 * calls through a static field.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import sa.gov.brivetra.eservices.vaccination.VaccinationDayChecker;

public class WakeLockIntentService extends IntentService {

	private static volatile PowerManager.WakeLock _lock = null;

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (_lock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			_lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sa.gov.brivetra.eservices.vaccination.notification.VaccinationIntentService");
			// With reference counting, each acquire needs its own release before the CPU may
			// sleep.
			_lock.setReferenceCounted(true);
		}
		return _lock;
	}

	public WakeLockIntentService() {
		super("VaccinationIntentService");
		setIntentRedelivery(true);
	}

	public static void startService(Context context, Intent i) {
		PowerManager.WakeLock lock = getLock(context.getApplicationContext());
		lock.acquire();
		context.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager.WakeLock lock = getLock(this.getApplicationContext());
		// Acquires when the lock is not held, as on a start that bypassed startService, or when
		// the intent is a redelivery.
		if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
			lock.acquire();
		}
		super.onStartCommand(intent, flags, startId);
		// Asks the system to send the intent again if the process dies before onHandleIntent
		// returns.
		return (START_REDELIVER_INTENT);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doServiceTask();
		} finally {
			PowerManager.WakeLock lock = getLock(this.getApplicationContext());
			// The release sits in finally, so it runs even if the task throws; the isHeld guard
			// avoids releasing a lock with no count left, which would throw.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}

	protected void doServiceTask() {
		Log.v("VaccinationIntentService", "Service started ...");
		try {
			VaccinationDayChecker.check(getApplicationContext());
		} catch (Exception e) {
			Log.e("VaccinationIntentService", "Vaccination day check failed", e);
		}
	}

}
