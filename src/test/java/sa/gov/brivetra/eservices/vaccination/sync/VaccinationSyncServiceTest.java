/*
 * Runs VaccinationSyncService through Online.sync and checks a full round. The phone's queued
 * changes are pushed, the server's changes are pulled, and the time of the sync is stored as the
 * last sync date. The first test walks three rounds: changes made on the phone, then changes made
 * on the server as if by another phone. The second test points every connection at a dead proxy to
 * make the sync fail, and checks what each failure leaves. setVaccination changes rows the way the
 * lists do, so those changes are queued like a user's.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.Online.*;

import android.content.*;
import android.support.v4.content.LocalBroadcastManager;

import java.net.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import sa.gov.brivetra.eservices.vaccination.Online;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.PagingService;
import sa.gov.brivetra.eservices.vaccination.dao.SyncLastDatesDAO;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.ui.*;
import sa.gov.brivetra.eservices.vaccination.webservice.children.*;

@RunWith(RobolectricTestRunner.class)
public class VaccinationSyncServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Online online = new Online();

    private void sync() {
        Online.sync(new Intent(context, VaccinationSyncService.class));
    }

    private int idOf(String name) throws Exception {
        return ChildInfo.getByChildName(context, name).getChildId();
    }

    /** Sets (on the due date) or clears a vaccination as the vaccination lists do. */
    private void setVaccination(int childId, int joiningId, boolean done) throws Exception {
        // Setting copies the due date into the actual date before saving; clearing goes through
        // unsetVaccinationDateLocally instead.
        ChildVaccinationInfo row = ChildVaccinationInfo.getByChildIdAndJoiningId(context, childId, joiningId);
        row.setVaccinationStatus(done);
        // The change time is stamped now, so it is newer than anything the server holds.
        row.setUpdatedDateTime(new Date());
        if (done) {
            row.setVaccinationActualDate(row.getVaccinationDuoDate());
            row.setVaccinationDateLocally(context);
        } else {
            row.unsetVaccinationDateLocally(context);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pushesThePhonesChangesPullsTheServersAndStoresTheSyncDate() throws Exception {
        int userId = register(context, "966500000301").getUser().getId();

        ChildInfo.localAdd(context, "Sara", 1, daysAgo(200));
        ChildInfo.localAdd(context, "Omar", 0, daysAgo(200));
        setVaccination(idOf("Sara"), 16, true);
        // After the first sync, the children made on the phone carry positive server ids.
        sync();
        int sara = idOf("Sara"), omar = idOf("Omar");
        assertTrue(sara > 0 && omar > 0);
        // the groups from 6 months on, as the app made them: the server brought no other row
        assertEquals(20, ChildVaccinationInfo.getByChildId(context, sara).size());
        assertTrue(serverRow(userId, sara, 16).getVaccinationStatus());

        // on the phone: Sara's vaccination cleared and her name changed, Omar deleted, Lina added with a vaccination
        setVaccination(sara, 16, false);
        // Passing the stored birth date back in means only the name changes.
        ChildInfo.localUpdate(context, sara, "Sarah", 1, ChildInfo.getById(context, sara).getBirthDate());
        ChildInfo.localDelete(context, omar);
        ChildInfo.localAdd(context, "Lina", 1, daysAgo(200));
        // A child added on the phone has a negative id until it is pushed.
        assertTrue(idOf("Lina") < 0);
        setVaccination(idOf("Lina"), 17, true);
        // Lina's row, set while her id is still negative, must reach the server under her new id.
        sync();
        int lina = idOf("Lina");
        assertTrue(lina > 0);
        // A successful round leaves the queue empty.
        assertTrue(TRManager.getAll(context).isEmpty());
        List<String> onServer = new ArrayList<>();
        for (ChildInfo child : (List<ChildInfo>) new ChildrenListService(userId, PagingService.FIRST_DATE).call())
            onServer.add(child.getChildId() + " " + child.getChildName());
        // The server lists Sara renamed and Lina added, in that order, and Omar no longer appears.
        assertEquals(Arrays.asList(sara + " Sarah", lina + " Lina"), onServer);
        assertEquals(omar, ((List<DeletedChildDTO>) new DeletedChildrenListService(userId, PagingService.FIRST_DATE).call()).get(0).getChildId());
        assertFalse(serverRow(userId, sara, 16).getVaccinationStatus());
        assertTrue(serverRow(userId, lina, 17).getVaccinationStatus());

        // on the server, by another phone: Sarah's gender and birth date changed, Lina deleted, Adam added with a vaccination
        Date started = new Date();
        String born = webDate(daysAgo(300));
        new UpdateChildService(sara, "Sarah", 0, born).call();
        new DeleteChildService(lina).call();
        int adam = (Integer) new AddChildService(userId, "Adam", 0, webDate(daysAgo(200))).call();
        new SetChildVaccinationService(adam, 16, webDate(daysAgo(10))).call();
        // The pull must apply all of the server changes: Lina removed, Sara's gender and birth
        // date changed, Adam added with his vaccination.
        sync();
        assertNull(ChildInfo.getById(context, lina));
        assertEquals(0, (int) ChildInfo.getById(context, sara).getGender());
        assertEquals(born, webDate(ChildInfo.getById(context, sara).getBirthDate()));
        // Sara is now born 300 days ago, so her rows are rebuilt from the groups from nine months
        // on: 15 rows instead of 20.
        assertEquals(15, ChildVaccinationInfo.getByChildId(context, sara).size()); // the groups from 9 months on
        assertEquals("Adam", ChildInfo.getById(context, adam).getChildName());
        // Adam, born 200 days ago, gets 20 rows, with row 16 set from the server.
        assertEquals(20, ChildVaccinationInfo.getByChildId(context, adam).size());
        assertTrue(ChildVaccinationInfo.getByChildIdAndJoiningId(context, adam, 16).getVaccinationStatus());
        Date last = SyncLastDatesDAO.getInstance(context).getVaccinationSyncLastUpdateDate();
        // The stored date must lie between one second before the server changes started and now.
        assertTrue(last.getTime() >= started.getTime() - 1000 && !last.after(new Date()));
    }

    @Test
    public void aFailedFirstSyncResetsTheDataAndALaterFailureKeepsIt() throws Exception {
        // Collects broadcast actions in a set, so a repeated broadcast counts once.
        final Set<String> outcomes = new HashSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outcomes.add(intent.getAction());
            }
        };
        // The error is listened for twice, as a local broadcast for ActivateMobileActivity and as
        // an app-wide one for MainActivity, and both must arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ActivateMobileActivity.SYNC_FINISHED_ERROR));
        context.registerReceiver(receiver, new IntentFilter(MainActivity.SYNC_FINISHED_ERROR));
        Set<String> error = new HashSet<>(Arrays.asList(MainActivity.SYNC_FINISHED_ERROR, ActivateMobileActivity.SYNC_FINISHED_ERROR));

        store(context, "966500000302");
        syncWithoutServer();
        // When the first sync fails, the stored settings are wiped.
        assertNull(VaccinationAppSettingsInfo.get(context));
        assertEquals(error, outcomes);

        // After register, the sync is no longer the first, so its failure keeps the settings while
        // still sending both errors.
        register(context, "966500000303");
        outcomes.clear();
        syncWithoutServer();
        assertNotNull(VaccinationAppSettingsInfo.get(context));
        assertEquals(error, outcomes);
    }

    /** Syncs while every connection goes through a proxy nothing listens at: the server cannot be reached. */
    private void syncWithoutServer() {
        ProxySelector proxies = ProxySelector.getDefault();
        // ProxySelector.of makes every URI go through this one proxy, so no request reaches the
        // server.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            Online.sync(new Intent(context, VaccinationSyncService.class).putExtra("syncVaccinationsList", true));
        } finally {
            // The default selector is put back even if the sync throws, so later tests can connect
            // normally.
            ProxySelector.setDefault(proxies);
        }
    }
}
