/*
 * Fills the TRManager queue the way the app does and checks that PushSync.push sends each record
 * to the server. The phone-added child must be inserted on the server before its vaccination row
 * is sent. That row is queued under the child's negative id but ends up on the server under the
 * new positive one. Update and insert records with no local row behind them leave the queue, while
 * ServerCreate marks stay.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.Online.*;

import android.content.Context;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import sa.gov.brivetra.eservices.vaccination.Online;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.*;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.PagingService;
import sa.gov.brivetra.eservices.vaccination.dao.*;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.webservice.children.*;

@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Online online = new Online();

    @SuppressWarnings("unchecked")
    @Test
    public void eachQueuedRecordGoesToItsCommitterWithChildInsertsBeforeTheRest() throws Exception {
        String mobile = "966500000701";
        VaccinationAppSettingsInfo settings = register(context, mobile);
        int userId = settings.getUser().getId();
        // With nothing queued, push returns false; once there is work, the later call returns
        // true.
        assertFalse(new PushSync(context).push());

        // a child deleted here, a child added here with a vaccination set, new alert settings
        int gone = (Integer) new AddChildService(userId, "Gone", 1, webDate(daysAgo(100))).call();
        TRManager.addDeleteOperation(context, String.valueOf(gone), Children.TableName, "");
        // localAdd gives the child id -1 and creates its vaccination rows; joining id 16 is among
        // them.
        ChildInfo.localAdd(context, "New", 0, daysAgo(200));
        ChildVaccinationInfo row = ChildVaccinationInfo.getByChildIdAndJoiningId(context, -1, 16);
        row.setVaccinationStatus(true);
        row.setVaccinationActualDate(daysAgo(2));
        // Saving through setVaccinationDateLocally is what gets this change pushed, as the server
        // row checked below shows.
        row.setVaccinationDateLocally(context);
        settings.setEnablePushNotification(false);
        settings.setAlertPeriodInDays(4);
        // localUpdate stores the settings so that the push sends them; they are read back from the
        // server through activate.
        settings.localUpdate(context);
        // records left without a row, and one no committer takes
        TRManager.addUpdateOperation(context, "777777", Children.TableName, "");
        TRManager.addInsertOperation(context, "16,888888", ChildrenVaccination.TableName);
        new TransactionRecord("999999", Children.TableName, TRManager.OpCode.ServerCreate.getValue(), "", new Date()).insert(context);

        assertTrue(new PushSync(context).push());
        // The pushed child now has a positive server id.
        int added = ChildInfo.getByChildName(context, "New").getChildId();
        assertTrue(added > 0);
        List<String> left = new ArrayList<>();
        for (TransactionRecord tr : TRManager.getAll(context))
            left.add(tr.getTableName() + " " + tr.getObjectKey() + " " + tr.getOpCode());
        // Only ServerCreate marks remain, with opcode 4 as for the one inserted above: the old
        // 999999 mark and a new one for the child just created, under its new id.
        assertEquals(Arrays.asList("Children 999999 4", "Children " + added + " 4"), left);

        // The deleted child is the first entry in the server's deleted list for this user.
        assertEquals(gone, ((List<DeletedChildDTO>) new DeletedChildrenListService(userId, PagingService.FIRST_DATE).call()).get(0).getChildId());
        assertTrue(serverRow(userId, added, 16).getVaccinationStatus());
        // Activating the same mobile returns the settings as the server now holds them.
        VaccinationAppSettingsInfo onServer = activate(mobile);
        assertFalse(onServer.getEnablePushNotification());
        assertEquals(4, onServer.getAlertPeriodInDays());
    }
}
