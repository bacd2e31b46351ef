/*
 * JUnit rule for tests against the stub VaccinationServer. before starts the server, makes
 * AsyncTasks run on the calling thread and forgets per-process state; after forgets that state
 * again. Static helpers then follow the real registration path: register, activate with the code
 * the server recorded, store the settings and run the sync service to completion. Others read back
 * what the server holds for a child's vaccination.
 */
package sa.gov.brivetra.eservices.vaccination;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.PagingService;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;
import sa.gov.brivetra.eservices.vaccination.webservice.children.UserChildVaccinationService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.*;
import stubserver.VaccinationServer;

/**
 * Shared set-up of the tests that talk to the server stand-in, as a rule: starts the server (once
 * per JVM), runs AsyncTasks inline, and gives each test a fresh database and local broadcasts.
 */
public final class Online extends ExternalResource {

    @Override
    protected void before() {
        VaccinationServer.start();
        // ServiceCallTask's cancel(true) interrupts the thread running the task, here the test's
        // own, so the flag is cleared as a worker thread would drop it
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The task's background work runs inline on the test thread, so it has finished when
            // execute returns.
            task.run();
            Thread.interrupted();
        });
        forgetProcess();
    }

    @Override
    protected void after() {
        forgetProcess();
    }

    /** Each test is a new process: the app's database and the local broadcasts are kept per process. */
    private static void forgetProcess() {
        TestData.newDatabase();
        // LocalBroadcastManager keeps a static singleton; clearing mInstance stops receivers from
        // earlier tests from getting this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Registers mobile and activates it with the code the server sent, as another phone or this one does. */
    public static VaccinationAppSettingsInfo activate(String mobile) throws Exception {
        // Registering first makes the server record a code for this mobile, which sentCode then
        // reads.
        new RegisterMobileService(mobile).call();
        // The code is parsed as a long, so a non-numeric code throws NumberFormatException.
        return (VaccinationAppSettingsInfo) new ActivateMobileService(mobile,
                Long.parseLong(VaccinationServer.sentCode(mobile))).call();
    }

    /** Activates mobile and stores its settings on this phone. */
    public static VaccinationAppSettingsInfo store(Context context, String mobile) throws Exception {
        VaccinationAppSettingsInfo settings = activate(mobile);
        // Writes only to this phone's database; nothing is sent to the server here.
        settings.insert(context);
        return settings;
    }

    /** Activates mobile, stores its settings on this phone and runs the first sync. */
    public static VaccinationAppSettingsInfo register(Context context, String mobile) throws Exception {
        VaccinationAppSettingsInfo settings = store(context, mobile);
        sync(new Intent(context, VaccinationSyncService.class).putExtra("syncVaccinationsList", true));
        return settings;
    }

    /** Starts the sync service on intent as Android does, waits for its work and delivers its broadcasts. */
    public static void sync(Intent intent) {
        ServiceController<VaccinationSyncService> controller = Robolectric.buildService(VaccinationSyncService.class, intent);
        // Runs create, then one start command with flags 0 and start id 1.
        controller.create().startCommand(0, 1);
        // The service's own looper is read by reflection from its mServiceLooper field and idled
        // to run all its queued work.
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
        // Then the main looper runs, delivering the broadcasts that the work sent.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Milliseconds in 24 hours.
     */
    public static final long DAY = 86400000L;

    /** A date days before now, in whole seconds as the app stores dates. */
    public static Date daysAgo(int days) {
        // Truncates to whole seconds first, so 1700000000123 becomes 1700000000000; days * DAY is
        // int times long, so the product does not overflow.
        return new Date(System.currentTimeMillis() / 1000 * 1000 - days * DAY);
    }

    /** A date as the app sends it to the server. */
    public static String webDate(Date date) {
        return DateUtil.getDateAsString(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /** The server's vaccination row, as another phone of the same user reads it. */
    @SuppressWarnings("unchecked")
    public static ChildVaccinationInfo serverRow(int userId, int childId, int joiningId) throws Exception {
        // Fetches the user's rows from PagingService.FIRST_DATE onward and returns the first match
        // for the child and joint, or null if there is none.
        for (ChildVaccinationInfo row : (List<ChildVaccinationInfo>) new UserChildVaccinationService(userId, PagingService.FIRST_DATE).call())
            if (row.getChildId() == childId && row.getJoiningId() == joiningId)
                return row;
        return null;
    }
}
