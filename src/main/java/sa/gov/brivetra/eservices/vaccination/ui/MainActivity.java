/*
 * Home screen activity. On a fresh create it starts the splash for a result, wires the three entry
 * tiles, applies the footer tab and any notification link in the intent, schedules the alarm, and
 * starts sync when settings exist. While the activity is resumed it listens for the sync-finished
 * broadcasts and refreshes the upcoming count after each one. The children and upcoming tiles go
 * through openRegistered, which asks for a mobile number and sends it on to activation when no
 * settings row exists yet.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.App;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.notification.AlarmScheduler;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;

/**
 * The launcher: shows the splash, then the header, the vaccination entries and the footer. The
 * children and upcoming entries need a registered mobile first.
 */
public class MainActivity extends SherlockActivity {

	/**
	 * These actions must match what VaccinationSyncService sends globally.
	 */
	public static final String SYNC_FINISHED_OK = "sa.gov.brivetra.eservices.vaccination.main.SYNC_FINISHED_OK";
	/**
	 * Both actions lead to the same count refresh, so the receiver makes no distinction between
	 * success and error.
	 */
	public static final String SYNC_FINISHED_ERROR = "sa.gov.brivetra.eservices.vaccination.main.SYNC_FINISHED_ERROR";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Runs before setContentView, so whatever it configures applies to the layout inflated
			// next.
			Locale.initLocale(this);
			setContentView(R.layout.activity_main);
			// The splash shows only on a fresh start; after a configuration change
			// savedInstanceState is non-null and it is not shown again.
			if (savedInstanceState == null) {
				startActivityForResult(new Intent(this, SplashActivity.class), 1);
			}
			initViews();
			handleIntent(getIntent());

			AlarmScheduler.startService(this);
			// Sync starts only when a settings row exists and the service is not already running,
			// which avoids starting it twice.
			if (VaccinationAppSettingsInfo.get(this) != null
					&& !App.isMyServiceRunning(this, VaccinationSyncService.class.getName())) {
				startService(new Intent(this, VaccinationSyncService.class));
			}
		} catch (Exception ex) {
			// Any setup failure is logged and swallowed, so the screen may be left partly
			// initialised.
			Logger.log(this, "MainActivity onCreate", ex);
		}
	}

	/**
	 * A footer tab or a notification reaching the open screen: the views are made afresh for it,
	 * as setTab marks the tab of a new footer only.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch one.
		setIntent(intent);
		setContentView(R.layout.activity_main);
		initViews();
		handleIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SYNC_FINISHED_OK);
		intentFilter.addAction(SYNC_FINISHED_ERROR);
		// Registered here and removed in onPause, so counts refresh only while the screen is
		// visible; the calls must stay paired, or unregisterReceiver throws
		// IllegalArgumentException.
		registerReceiver(_syncReceiver, intentFilter);
		// Refreshing on every resume also picks up changes made on other screens, or by a sync
		// that finished while this screen was paused.
		updateUpcomingCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(_syncReceiver);
	}

	private void initViews() {
		findViewById(R.id.llChildren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegistered(ChildrenListActivity.class);
			}
		});
		findViewById(R.id.llUpcomingVaccinations).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegistered(ChildrenVaccinationListActivity.class);
			}
		});
		findViewById(R.id.llEService).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, VaccinationWebActivity.class));
			}
		});
	}

	/**
	 * Marks the footer tab (HomeTab when none is given) and opens the child's group that a
	 * vaccination-day notification names.
	 */
	private void handleIntent(Intent intent) {
		// getSerializableExtra returns null when no tab extra is set, which is why HomeTab is the
		// default.
		FooterMainView.Tab tab = (FooterMainView.Tab) intent.getSerializableExtra("tab");
		((FooterMainView) findViewById(R.id.footer)).setTab(tab == null ? FooterMainView.Tab.HomeTab : tab);

		// Child and group ids default to 0 when the notification intent does not carry them.
		if (intent.getBooleanExtra("StartVaccinationDayDetails", false)) {
			Intent details = new Intent(this, ChildVaccinationListActivity.class);
			details.putExtra("childId", intent.getIntExtra("childId", 0));
			details.putExtra("groupId", intent.getIntExtra("groupId", 0));
			startActivity(details);
		}
	}

	private void openRegistered(Class<?> activity) {
		try {
			// A null settings row means no mobile has been registered yet.
			if (VaccinationAppSettingsInfo.get(this) == null) {
				askMobileNumber();
			} else {
				startActivity(new Intent(this, activity));
			}
		} catch (ParseException ex) {
			Logger.log(this, "MainActivity openRegistered", ex);
		}
	}

	/**
	 * Asks for the mobile number to register and opens the activation screen with it.
	 */
	private void askMobileNumber() {
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_PHONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.main_mobile_number);
		builder.setView(input);
		builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String mobileNumber = input.getText().toString();
				// Accepts 9665 followed by eight digits, optionally led by + or 00, e.g.
				// +966512345678 or 00966512345678; a local form such as 0512345678 fails the check
				// and shows a toast.
				if (mobileNumber.matches("^(\\+|00)?9665[0-9]{8}$")) {
					Intent intent = new Intent(MainActivity.this, ActivateMobileActivity.class);
					// The number is passed on exactly as typed, prefix included.
					intent.putExtra("mobileNumber", mobileNumber);
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, R.string.mobile_not_valid, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// With a null listener, Cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	private void updateUpcomingCount() {
		// Errors from the count query are logged, and the previous text stays on screen.
		try {
			int count = ChildrenVaccination.getInstance(this).getAllCounts(false, CommonHelper.isOnline(this));
			((TextView) findViewById(R.id.tvUpcomingCount)).setText(String.valueOf(count));
		} catch (Exception ex) {
			Logger.log(this, "MainActivity updateUpcomingCount", ex);
		}
	}

	/**
	 * Created once with the activity, so the same instance is registered and unregistered; without
	 * a handler it runs on the main thread, where it may touch views.
	 */
	private BroadcastReceiver _syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUpcomingCount();
		}
	};
}
