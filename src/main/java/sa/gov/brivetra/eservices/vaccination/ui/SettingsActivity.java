/*
 * Shows the app's preference screen and keeps the locally stored vaccination settings in step with
 * it. When no VaccinationAppSettingsInfo is stored, the vaccination preferences are disabled.
 * Otherwise a period edit is validated, and a mobile edit starts two service calls. The update
 * call runs first; if it answers 1, a dialog asks for an activation code, and the activation call
 * returns new settings that are inserted before a sync is started. Language, period and
 * auto-notification changes reach onSharedPreferenceChanged, which is registered only between
 * onResume and onPause. Both service tasks share _dialog, and the update task also uses
 * _updateMobileCanceled.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.AppFont;
import sa.gov.brivetra.eservices.vaccination.commons.ui.CustomEditTextPreference;
import sa.gov.brivetra.eservices.vaccination.commons.utils.App;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.Service;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.ServiceCallTask;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.notification.AlarmScheduler;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.ActivateMobileService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.UpdateMobileService;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Progress dialog of the service call now running; each task's onPreExecute replaces it, and
	 * the task's callbacks and Cancel button dismiss it.
	 */
	private ProgressDialog	_dialog;

	/**
	 * Set by the update dialog's Cancel button and cleared when an update call starts; while true,
	 * onPostExecute ignores the server response.
	 */
	private boolean			_updateMobileCanceled	= false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate and before any string or preference resource is read below.
		Locale.initLocale(this);
		setTitle(R.string.activity_settings_label);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Must follow addPreferencesFromResource, because it looks the preferences up by key.
		initVaccinationSettings();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregister the key change listener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Wires the listeners that need stored settings. A null result from
	 * VaccinationAppSettingsInfo.get means nothing is saved yet, so the three vaccination
	 * preferences are disabled and no listener is set. Any exception is logged, and the screen
	 * stays as loaded.
	 */
	private void initVaccinationSettings()
	{
		try {
			if (VaccinationAppSettingsInfo.get(this) == null) {
				findPreference("pref_auto_vaccination_notification").setEnabled(false);
				findPreference("pref_vaccination_notification_period").setEnabled(false);
				findPreference("pref_vaccination_mobile").setEnabled(false);

			}
			else {
				// Kept so the mobile listener can reopen this edit dialog after an invalid number.
				final CustomEditTextPreference editMobile = (CustomEditTextPreference) findPreference("pref_vaccination_mobile");
				findPreference("pref_vaccination_notification_period").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						// Accepts whole days from 0 to 7 inclusive. Empty input, text that is not a
						// number or an out-of-range value shows a toast and returns false, which
						// keeps the saved value unchanged.
						boolean isValid = false;

						String NoOfDays = newValue.toString();

						if (NoOfDays != null && !CommonHelper.stringIsNullOrEmpty(NoOfDays)) {
							int days;
							try {
								days = Integer.valueOf(NoOfDays);
							} catch (NumberFormatException ex) {
								days = -1; // not a whole number of days
							}
							// For example "0" and "7" pass, while "8", "-2" and "abc" (parsed as
							// -1) fail.
							if (days < 0 || days > 7) {
								Toast.makeText(SettingsActivity.this, R.string.notification_period_not_valid, Toast.LENGTH_SHORT).show();
							}
							else {
								isValid = true;
							}
						}
						else {
							Toast.makeText(SettingsActivity.this, R.string.notification_period_not_valid, Toast.LENGTH_SHORT).show();
						}

						return isValid;
					}
				});

				Preference changeMobilePreference = findPreference("pref_vaccination_mobile");
				// The summary joins the static description with the mobile number currently stored
				// for the user.
				changeMobilePreference.setSummary(getString(R.string.pref_vaccination_mobile_summ) + "\n" + getString(R.string.current_mobile_number, VaccinationAppSettingsInfo.get(this).getUser().getMobileNumber()));
				changeMobilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						try {
							String mobileNumber = (String) newValue;
							// When offline, nothing further happens here and the listener still
							// returns false.
							boolean isOnline = CommonHelper.isOnline(SettingsActivity.this, true);

							if (isOnline) {
								// Matches an optional "+" or "00", then "9665", then exactly eight
								// digits, with nothing before or after; spaces or dashes make it
								// fail.
								boolean isValidMobile = mobileNumber.matches("^(\\+|00)?9665[0-9]{8}$");
								if (!CommonHelper.stringIsNullOrEmpty(mobileNumber) && isValidMobile) {
									int userId = VaccinationAppSettingsInfo.get(SettingsActivity.this).getUser().getId();
									// Sends the new number for the stored user id; the
									// preference's own value is left unchanged because the
									// listener returns false.
									callUpdateUserMobileWebService(userId, mobileNumber);
								}
								else {
									Toast.makeText(SettingsActivity.this, R.string.mobile_not_valid, Toast.LENGTH_SHORT).show();
									// Reopens the edit dialog so the user can correct the input.
									editMobile.show();
								}
							}
						}
						catch (Exception ex) {
							Logger.log(SettingsActivity.this, "SettingsActivity update mobile preference", ex);
						}

						// The new number is only stored after activation
						return false;
					}
				});

			}
		}
		catch (Exception ex) {
			Logger.log(this, "SettingsActivity onCreate", ex);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// A language change re-initialises the locale and clears cached fonts. It then starts the
		// package's launch intent with CLEAR_TOP, so the app reopens under the new language.
		if (key.equals("pref_app_language")) {
			Locale.initLocale(this);
			AppFont.clear();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else if (key.equals("pref_vaccination_notification_period")) {
			try {
				VaccinationAppSettingsInfo settings = VaccinationAppSettingsInfo.get(this);
				if (settings != null) {
					// The stored period, as text, is the default when the key is missing. Empty
					// text keeps the stored value, and "5" stores 5. Text that is not a number
					// makes parseInt throw, which is logged and leaves the settings unchanged. The
					// validator set up in initVaccinationSettings normally rejects such text
					// before it is saved.
					String period = sharedPreferences.getString("pref_vaccination_notification_period", String.valueOf(settings.getAlertPeriodInDays()));
					int alertPeriodInDays = settings.getAlertPeriodInDays();

					if (period != null && !CommonHelper.stringIsNullOrEmpty(period)) {
						alertPeriodInDays = Integer.parseInt(period);
					}

					settings.setAlertPeriodInDays(alertPeriodInDays);
					settings.localUpdate(this);
				}
			}
			catch (Exception ex) {
				Logger.log(this, "SettingsActivity onSharedPreferenceChanged Update Vaccination Period Settings", ex);
			}
		}
		else if (key.equals("pref_auto_vaccination_notification")) {
			try {
				VaccinationAppSettingsInfo settings = VaccinationAppSettingsInfo.get(this);
				if (settings != null) {
					// The alarm is started or stopped before the flag is written to the local
					// settings.
					boolean enableVaccinationNotification = sharedPreferences.getBoolean("pref_auto_vaccination_notification", settings.getEnablePushNotification());
					if (enableVaccinationNotification) {
						AlarmScheduler.startAlarm(this, true);
					}
					else {
						AlarmScheduler.stopAlarm(this, true);
					}

					settings.setEnablePushNotification(enableVaccinationNotification);
					settings.localUpdate(this);
				}
			}
			catch (Exception ex) {
				Logger.log(this, "SettingsActivity onSharedPreferenceChanged Update Vaccination Settings", ex);
			}
		}
	}

	/**
	 * Runs UpdateMobileService on a ServiceCallTask. An Integer result of 0 shows that the number
	 * is in use, and 1 opens the activation-code dialog. Any other value, a null result or a user
	 * cancel leads to no further step. onCancelled reports a connection error.
	 */
	private void callUpdateUserMobileWebService(int userId, final String mobileNumber)
	{
		AsyncTask<Service, Void, Object> svc = new ServiceCallTask(this) {
			@Override
			protected void onPreExecute()
			{
				// Reset so that a cancel from an earlier call does not suppress this one.
				_updateMobileCanceled = false;
				_dialog = new ProgressDialog(_context);
				_dialog.setMessage(_context.getString(R.string.UpdateMobile));
				_dialog.setCancelable(true);
				_dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (_dialog != null) {
							_dialog.dismiss();
						}
						// The task itself keeps running; this flag is what discards its result.
						_updateMobileCanceled = true;
						Toast.makeText(SettingsActivity.this, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();

					}
				});

				_dialog.show();
			}

			@Override
			protected void onPostExecute(Object object)
			{
				try {
					if (_dialog != null) {
						_dialog.dismiss();
					}
					if (_context != null) {
						if (object != null && !_updateMobileCanceled) {
							// A result that is not an Integer throws ClassCastException, which the
							// catch below logs.
							int response = (Integer) object;
							if (response == 0) {
								Toast.makeText(SettingsActivity.this, R.string.mobile_used, Toast.LENGTH_SHORT).show();
							}
							else if (response == 1) {
								openGetActivationDialog(mobileNumber);
							}

						}
					}
				}
				catch (Exception ex) {
					Logger.log(_context, "SettingsActivity callUpdateUserMobileWebService onPostExecute", ex);
				}

			}

			@Override
			protected void onCancelled(Object object)
			{
				if (_dialog != null) {
					_dialog.dismiss();
				}

				if (_context != null) {
					Toast.makeText(SettingsActivity.this, R.string.SoapErrorConnection, Toast.LENGTH_LONG).show();
				}
			}
		};
		svc.execute(new UpdateMobileService(userId, mobileNumber));
	}

	/**
	 * Sends the number and the entered code. A null result shows a toast and reopens the code
	 * dialog so the user can retry. Any other result is taken as new VaccinationAppSettingsInfo,
	 * stored locally, and followed by a sync.
	 */
	private void callActivateMobileWebService(final String mobileNumber, String activationCode)
	{
		AsyncTask<Service, Void, Object> svc = new ServiceCallTask(this) {
			@Override
			protected void onPreExecute()
			{
				_dialog = new ProgressDialog(_context);
				_dialog.setMessage(_context.getString(R.string.ActivateMobile));
				_dialog.setCancelable(true);
				_dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (_dialog != null) {
							_dialog.dismiss();
						}

						Toast.makeText(SettingsActivity.this, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();

					}
				});

				_dialog.show();
			}

			@Override
			protected void onPostExecute(Object object)
			{
				try {
					if (_dialog != null) {
						_dialog.dismiss();
					}
					if (_context != null) {
						if (object == null) {
							Toast.makeText(SettingsActivity.this, R.string.activation_not_valid, Toast.LENGTH_SHORT).show();
							openGetActivationDialog(mobileNumber);
						}
						else {
							VaccinationAppSettingsInfo appSettings = (VaccinationAppSettingsInfo) object;
							// Inserted before runSyncService, which starts the sync only when
							// stored settings exist.
							appSettings.insert(SettingsActivity.this);
							runSyncService();

							Toast.makeText(SettingsActivity.this, R.string.mobile_updated_successfully, Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception ex) {
					Logger.log(_context, "SettingsActivity callActivateMobileWebService onPostExecute", ex);
				}

			}

			@Override
			protected void onCancelled(Object object)
			{
				if (_dialog != null) {
					_dialog.dismiss();
				}

				// Only a null result reopens the code dialog for another try.
				if (_context != null && object == null) {
					openGetActivationDialog(mobileNumber);
					Toast.makeText(SettingsActivity.this, R.string.activation_not_valid, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The code is parsed as a long; the input dialog limits it to six characters of number
		// input.
		svc.execute(new ActivateMobileService(mobileNumber, Long.parseLong(activationCode)));
	}

	/**
	 * Builds and shows the activation-code dialog for the given number; both call sites discard
	 * the returned dialog.
	 */
	private AlertDialog openGetActivationDialog(final String mobileNumber)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.activity_activate_mobile_activationCode));

		final EditText input = new EditText(this);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		// Registered with a null listener because the real handler is attached in onShow;
		// getButton returns the button only once the dialog is shown.
		alert.setPositiveButton(R.string.Ok, null);
		alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{

			}
		});
		final AlertDialog alertDialog = alert.create();
		// The OK button is wired here so the dialog stays open on an empty code
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (ok != null) {
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view)
						{
							String activationCode = input.getText().toString();

							// A non-empty code starts activation and closes this dialog; the
							// activation task opens a fresh dialog if the code is rejected.
							if (!CommonHelper.stringIsNullOrEmpty(activationCode)) {
								callActivateMobileWebService(mobileNumber, activationCode);
								alertDialog.dismiss();
							}
							else {
								Toast.makeText(SettingsActivity.this, R.string.activation_not_valid, Toast.LENGTH_SHORT).show();
							}
						}
					});

				}				
			}
		});

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Starts VaccinationSyncService with the syncVaccinationsList extra, but only when settings
	 * are stored and the service is not already running, so repeated activations do not start it
	 * twice.
	 */
	private void runSyncService() throws ParseException
	{
		if (VaccinationAppSettingsInfo.get(SettingsActivity.this) != null && !App.isMyServiceRunning(this, VaccinationSyncService.class.getName())) {
			Intent intent = new Intent(this, VaccinationSyncService.class);
			intent.putExtra("syncVaccinationsList", true);
			startService(intent);
		}
	}
}
