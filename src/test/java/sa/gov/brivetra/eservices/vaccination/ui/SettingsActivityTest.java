/*
 * Tests SettingsActivity over a fresh database per test. Before registration only the language
 * entry is enabled. After TestData.register the calendar choice changes how ChildrenListActivity
 * writes dates, and a language change relaunches MainActivity with the launcher category,
 * CLEAR_TOP and the new locale. Toggling notifications cancels or schedules the AlarmReceiver
 * alarm, and the alert period accepts only zero to seven days. Each accepted alert change must
 * queue exactly one update of the settings table through TRManager.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.TestData;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TransactionRecord;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationAppSettings;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.notification.AlarmReceiver;
import sa.gov.brivetra.eservices.vaccination.notification.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Shared by every test; the settings screen is expected to react to these same default
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write entries here directly and expect the activity's listeners to react, so the
     * screen must read and watch this same file.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        TestData.newDatabase();
    }

    @Test
    public void beforeRegistrationTheAlertAndMobileEntriesAreDisabled() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Language must stay enabled even with no registered user.
        assertTrue(activity.findPreference("pref_app_language").isEnabled());
        assertFalse(activity.findPreference("pref_auto_vaccination_notification").isEnabled());
        assertFalse(activity.findPreference("pref_vaccination_notification_period").isEnabled());
        assertFalse(activity.findPreference("pref_vaccination_mobile").isEnabled());
    }

    @Test
    public void calendarSwitchesTheDatesShownAndLanguageRelaunchesTheLauncherInTheNewLanguage() throws Exception {
        // Registers a user and seeds one child, so the children list has a birth date to format.
        TestData.register(app, true, 2);
        TestData.childWithVaccinationDueIn(app, 11, "Sara", 2);
        ActivityController<ChildrenListActivity> list = Robolectric.buildActivity(ChildrenListActivity.class).setup();
        TextView birthDate = (TextView) list.get().findViewById(R.id.tvBirthDate);
        // Under the default calendar the date must be day / month name / 14xx, a Hijri year. The
        // message argument prints the actual text on failure.
        assertTrue(birthDate.getText().toString(), birthDate.getText().toString().matches("\\d+ / \\D+ / 14\\d\\d"));
        // The list is paused while settings change and resumed after, so the new format has to be
        // picked up on resume.
        list.pause();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Date value "2" must switch the list to a 20xx Gregorian year.
        prefs.edit().putString("pref_app_date", "2").commit();
        list.resume();
        ShadowLooper.idleMainLooper();
        // Looked up again because the row may be rebuilt when the list refreshes.
        birthDate = (TextView) list.get().findViewById(R.id.tvBirthDate);
        assertTrue(birthDate.getText().toString(), birthDate.getText().toString().matches("\\d+ / \\D+ / 20\\d\\d"));

        prefs.edit().putString("pref_app_language", "3").commit();
        ShadowLooper.idleMainLooper();
        // The relaunch must come from the settings activity, started by its reaction to the
        // language commit.
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // CLEAR_TOP recreates the launcher (rather than handing it the intent) only when neither
        // the intent nor the manifest makes it single-top.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, relaunch.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The manifest side of the single-top rule is read through the package manager, and
        // LAUNCH_MULTIPLE is the standard mode.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE,
                app.getPackageManager().getActivityInfo(relaunch.getComponent(), 0).launchMode);
        // A new MainActivity is set up from the relaunch intent, and its resources must report
        // English.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());

        // from Arabic back to the device's language (English here)
        prefs.edit().putString("pref_app_language", "2").commit();
        // Going through "2" first means the final change starts from Arabic. The check is that "1"
        // lands on the device language rather than staying Arabic.
        prefs.edit().putString("pref_app_language", "1").commit();
        ShadowLooper.idleMainLooper();
        main = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void notificationsOffAndOnStopAndStartTheAlarmAndQueueTheAlertSettings() throws Exception {
        TestData.register(app, true, 2);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // The shadow alarm manager lists what is scheduled, so cancelling and rescheduling can be
        // counted.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Started directly so that the "off" step has exactly one alarm to cancel.
        AlarmScheduler.startAlarm(app, false);
        assertEquals(1, alarms.getScheduledAlarms().size());

        prefs.edit().putBoolean("pref_auto_vaccination_notification", false).commit();
        ShadowLooper.idleMainLooper();
        // Turning notifications off must remove every alarm, show the end toast, store false and
        // queue one update.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.vaccination_notification_end), ShadowToast.getTextOfLatestToast());
        assertFalse(VaccinationAppSettingsInfo.get(app).getEnablePushNotification());
        assertQueuedSettingsUpdate();

        prefs.edit().putBoolean("pref_auto_vaccination_notification", true).commit();
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.vaccination_notification_start), ShadowToast.getTextOfLatestToast());
        assertTrue(VaccinationAppSettingsInfo.get(app).getEnablePushNotification());
        // There is still exactly one queued record after the second change with no clearing
        // between, so the test requires that a repeated update of the same settings not add a
        // second entry.
        assertQueuedSettingsUpdate();
    }

    @Test
    public void periodTakesZeroToSevenAndRefusesAnythingElseWithItsToast() throws Exception {
        TestData.register(app, true, 2);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditTextPreference period = (EditTextPreference) activity.findPreference("pref_vaccination_notification_period");

        // Counts the toasts expected so far; each refused value must add exactly one.
        int toasts = 0;
        // Refused inputs are one above the range, empty text, and 99999999999, which exceeds the
        // int maximum of 2147483647. Each must toast and leave the stored period at the registered
        // 2.
        for (String refused : new String[] {"8", "", "99999999999"}) {
            type(activity, period, refused);
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.notification_period_not_valid), ShadowToast.getTextOfLatestToast());
            assertEquals("2", prefs.getString("pref_vaccination_notification_period", null));
        }
        // The stored settings keep the registered period of 2.
        assertEquals(2, VaccinationAppSettingsInfo.get(app).getAlertPeriodInDays());
        // No refused value may queue a transaction.
        assertTrue(TRManager.getAll(app).isEmpty());

        // 7 is the top of the range: it must add no toast, set both the preference and the stored
        // settings to 7, and queue one update.
        type(activity, period, "7");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("7", prefs.getString("pref_vaccination_notification_period", null));
        assertEquals(7, VaccinationAppSettingsInfo.get(app).getAlertPeriodInDays());
        assertQueuedSettingsUpdate();
    }

    /** Opens the entry from the list, types the value and presses OK. */
    private static void type(SettingsActivity activity, EditTextPreference preference, String value) {
        // The entry is opened by clicking its row in the activity's list, as a user would, rather
        // than through show().
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Identity comparison works because the adapter's items are the Preference objects
            // themselves.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // The dialog opened by the row click is the latest one, so it is read right after the
        // click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text goes into the preference's own EditText, which the open dialog shows, so OK
        // commits it.
        preference.getEditText().setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertQueuedSettingsUpdate() throws Exception {
        // The key "7" is the one the test expects and is not derived here.
        List<TransactionRecord> queued = TRManager.getAll(app);
        assertEquals(1, queued.size());
        assertEquals(VaccinationAppSettings.TableName, queued.get(0).getTableName());
        assertEquals(TRManager.OpCode.Update.getValue(), queued.get(0).getOpCode());
        assertEquals("7", queued.get(0).getObjectKey());
    }
}
