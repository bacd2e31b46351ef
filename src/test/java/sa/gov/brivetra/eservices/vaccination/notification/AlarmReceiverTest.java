/*
 * Follows the reminder chain end to end under Robolectric. A repeating alarm is scheduled, its
 * broadcast reaches AlarmReceiver, which starts WakeLockIntentService, and the service posts a
 * notification for each child whose vaccination falls inside the alert period. Every test starts
 * from the data set up in setUp: two children, one due in two days and one in three, of whom only
 * Sara is expected to be reminded. The tests check what schedules the alarm (first start of
 * MainActivity or a boot broadcast), how settings stop reminders, that the check runs at most once
 * per calendar day, and what tapping a notification opens.
 */
package sa.gov.brivetra.eservices.vaccination.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import sa.gov.brivetra.eservices.vaccination.TestData;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.ui.ChildVaccinationListActivity;
import sa.gov.brivetra.eservices.vaccination.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These shadows wrap the real system services; they are taken in setUp and let the tests fire
     * alarms and read posted notifications.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestData.newDatabase();
        TestData.register(app, true, 2);
        // Sara's vaccination is due in two days and Omar's in three; only Sara's falls inside the
        // period, as the single notification shows.
        TestData.childWithVaccinationDueIn(app, 11, "Sara", 2);
        TestData.childWithVaccinationDueIn(app, 12, "Omar", 3);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void firstStartAlarmNotifiesTheChildDueInThePeriodAndTheTapOpensItsGroup() throws Exception {
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the main screen for the first time is enough to schedule exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        fireAlarmAndRunTheCheck();
        // One notification only: its title names the vaccine in the default language and its text
        // is the child's name.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("التطعيم الثلاثي", shadowOf(notification).getContentTitle().toString());
        assertEquals("Sara", shadowOf(notification).getContentText().toString());

        // Sending the content PendingIntent is what a tap does; the intent it starts targets
        // MainActivity, not the detail screen.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // the app is open: the notification reaches it as a new intent and opens the group once
        shadowOf(open.get()).clearNextStartedActivities();
        // Delivering the tapped intent to the open activity must start
        // ChildVaccinationListActivity exactly once, with Sara's id 11 and a group id.
        open.newIntent(tapped);
        ShadowLooper.idleMainLooper();
        List<Intent> details = new ArrayList<>();
        // Drains every started activity and keeps only the detail screens, so a duplicate start
        // would show up in the count.
        for (Intent started; (started = shadowOf(open.get()).getNextStartedActivity()) != null; )
            if (ChildVaccinationListActivity.class.getName().equals(started.getComponent().getClassName()))
                details.add(started);
        assertEquals(1, details.size());
        assertEquals(11, details.get(0).getIntExtra("childId", 0));
        assertEquals(3, details.get(0).getIntExtra("groupId", 0));
    }

    @Test
    public void bootSetsTheAlarmAndTheCheckRunsOnceACalendarDayInTheLanguage() throws Exception {
        // A boot broadcast alone schedules the alarm, with no activity opened.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Changing the language preference and reapplying it with Locale.initLocale makes the next
        // title come out in English.
        Settings.setValue(app, "pref_app_language", "3");
        Locale.initLocale(app);
        fireAlarmAndRunTheCheck();
        assertEquals(1, notifications.size());
        assertEquals("Triple vaccine", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle().toString());

        // the alarm repeats every 13 hours: a second one the same day does not check again
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        // With today's check already logged, the alarm starts no service at all; the one started
        // earlier was already consumed.
        assertNull(shadowOf(app).getNextStartedService());

        // the last check was yesterday
        NotificationLogDAO.getInstance(app).insertNotificationDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        // After that extra log entry, the next alarm runs the check again and posts a second
        // notification.
        fireAlarmAndRunTheCheck();
        assertEquals(2, notifications.size());
    }

    @Test
    public void withNotificationsTurnedOffTheAlarmAfterABootPostsNothing() throws Exception {
        // Push notifications are turned off in the stored app settings, and those settings are
        // saved, before the boot.
        VaccinationAppSettingsInfo settings = VaccinationAppSettingsInfo.get(app);
        settings.setEnablePushNotification(false);
        settings.update(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        fireAlarmAndRunTheCheck();
        // The alarm still fires and the service still runs, but it posts nothing.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootLeavesTheAlarmOffWhileAutomaticNotificationsAreOff() {
        // Unlike the setting above, this preference stops the boot from scheduling any alarm.
        Settings.setBooleanValue(app, "pref_auto_vaccination_notification", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** The alarm's broadcast reaches AlarmReceiver, which starts WakeLockIntentService; the service then runs. */
    private void fireAlarmAndRunTheCheck() {
        // Clearing first makes the next started service the one this alarm starts.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WakeLockIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and given a single start command.
        Robolectric.buildService(WakeLockIntentService.class, service).create().startCommand(0, 1);
        // Idling every looper, not only the main one, lets work queued on background threads
        // finish before the asserts.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }
}
