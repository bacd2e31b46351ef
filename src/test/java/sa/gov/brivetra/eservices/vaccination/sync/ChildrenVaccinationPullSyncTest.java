/*
 * Checks how ChildrenVaccinationPullSync merges the server's vaccination rows into the phone's.
 * Four children are added on the server with the same birth date; the first is left off the phone
 * and the rest are stored locally. Each of the stored children tests one rule. Rows come in only
 * for children on the phone, and a whole schedule is added when the phone has none. Of two changes
 * to a row, the newer one wins. A freshly pushed child keeps its own values and takes only the
 * server's due date and change time.
 */
package sa.gov.brivetra.eservices.vaccination.sync;

import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.Online.*;

import android.content.Context;

import java.util.Date;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import sa.gov.brivetra.eservices.vaccination.Online;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.*;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.PagingService;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.webservice.children.*;

@RunWith(RobolectricTestRunner.class)
public class ChildrenVaccinationPullSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Online online = new Online();

    @Test
    public void serverRowsAreAddedReplaceOlderRowsAndOnlyRetimeRowsOfAFreshPush() throws Exception {
        int userId = store(context, "966500000601").getUser().getId();
        int[] ids = new int[4];
        for (int i = 0; i < ids.length; i++) {
            // born 100 days ago: rows 9 to 35, the groups from 3 months on
            ids[i] = (Integer) new AddChildService(userId, "Child " + i, 1, webDate(daysAgo(100))).call();
            // Child 0 stays on the server only, so its rows must be skipped.
            if (i > 0)
                new ChildInfo(ids[i], userId, "Child " + i, 1, daysAgo(100), new Date()).insert(context);
        }
        // The phone's actual date, five days ago, differs from the server's, three days ago, so
        // the asserts can tell which side won.
        Date given = daysAgo(5), due = daysAgo(1);
        String givenOnServer = webDate(daysAgo(3));
        int notHere = ids[0], newRows = ids[1], pushed = ids[2], synced = ids[3];
        // pushed: just sent from this phone, where row 9 was set, its due date not yet the server's
        new ChildVaccinationInfo(9, pushed, given, due, true, due).insert(context);
        // The ServerCreate mark makes the pull treat this child as just pushed.
        new TransactionRecord(String.valueOf(pushed), Children.TableName, TRManager.OpCode.ServerCreate.getValue(), "", new Date()).insert(context);
        // synced: row 9 last changed here before the server's change, row 10 after it
        new ChildVaccinationInfo(9, synced, given, due, false, new Date(System.currentTimeMillis() - DAY)).insert(context);
        new ChildVaccinationInfo(10, synced, given, due, true, new Date(System.currentTimeMillis() + DAY)).insert(context);
        for (int joiningId : new int[]{9, 10})
            new SetChildVaccinationService(synced, joiningId, givenOnServer).call();

        new ChildrenVaccinationPullSync().sync(context, PagingService.FIRST_DATE);
        assertTrue(ChildVaccinationInfo.getByChildId(context, notHere).isEmpty());
        // A child with no local rows gets every server row, joining ids 9 to 35: 35 - 9 + 1 = 27.
        assertEquals(27, ChildVaccinationInfo.getByChildId(context, newRows).size());

        // The phone row is compared with the server's copy of the same row.
        ChildVaccinationInfo server = serverRow(userId, pushed, 9);
        ChildVaccinationInfo local = ChildVaccinationInfo.getByChildIdAndJoiningId(context, pushed, 9);
        // Status and actual date stay as set on the phone, while the due date and change time
        // follow the server.
        assertTrue(local.getVaccinationStatus());
        assertEquals(given, local.getVaccinationActualDate());
        assertEquals(server.getVaccinationDuoDate(), local.getVaccinationDuoDate());
        assertEquals(server.getUpdatedDateTime(), local.getUpdatedDateTime());
        // The merge consumes the ServerCreate mark and leaves nothing queued for the child.
        assertFalse(TRManager.isExist(context, String.valueOf(pushed), Children.TableName));

        // Row 9 takes the server's values because its phone change was older; row 10 keeps the
        // phone's date because its change was newer.
        local = ChildVaccinationInfo.getByChildIdAndJoiningId(context, synced, 9);
        assertTrue(local.getVaccinationStatus());
        assertEquals(givenOnServer, webDate(local.getVaccinationActualDate()));
        assertEquals(given, ChildVaccinationInfo.getByChildIdAndJoiningId(context, synced, 10).getVaccinationActualDate());
    }
}
