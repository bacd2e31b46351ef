/*
 * Runs ChildrenPullSync from the first paging date against the server that the Online rule
 * provides. It checks how the server's children merge with the phone's ChildInfo rows and the
 * TRManager queue. Children are made on the server through AddChildService and UpdateChildService,
 * and on the phone by inserting rows with a chosen last-change time. Each case is settled by
 * comparing that time with the server's change and by what is queued for the child. Each test sets
 * userId first, and the helpers read it, so they may only be called after it is set.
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
import sa.gov.brivetra.eservices.vaccination.dao.*;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.webservice.children.*;

@RunWith(RobolectricTestRunner.class)
public class ChildrenPullSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int userId;

    @Rule
    public final Online online = new Online();

    /** A child another phone of the user adds on the server; its id. */
    private int addOnServer(String name) throws Exception {
        // The child is born 100 days ago; call() returns its server id as an Integer.
        return (Integer) new AddChildService(userId, name, 1, webDate(daysAgo(100))).call();
    }

    /** Stores a child on this phone as a pull or localAdd left it, last changed shift ms from now. */
    private void local(int id, String name, long shift) throws Exception {
        // shift sets the phone copy's last change around now: a negative DAY makes it older than
        // any server change made during the test, and a positive one makes it newer.
        new ChildInfo(id, userId, name, 1, daysAgo(100), new Date(System.currentTimeMillis() + shift)).insert(context);
    }

    private void pull() throws Exception {
        // Pulling from the first paging date means every server child of the user is seen.
        new ChildrenPullSync().sync(context, PagingService.FIRST_DATE);
    }

    private boolean pending(int childId, TRManager.OpCode opCode) throws Exception {
        // Looks for a queued record of the given kind under the child's key in the Children table.
        return TRManager.isExist(context, String.valueOf(childId), Children.TableName, opCode);
    }

    @Test
    public void newServerChildIsAddedUnlessDeletedHereAndOfTwoNamesakesTheNewerStays() throws Exception {
        userId = store(context, "966500000501").getUser().getId();
        int deletedHere = addOnServer("Hala");
        // The queued delete is what keeps this server child from being added by the pull.
        TRManager.addDeleteOperation(context, String.valueOf(deletedHere), Children.TableName, "");
        int fresh = addOnServer("Rami");
        // namesakes: added on this phone (negative id, queued) before and after the server's copy
        local(-1, "Dana", -DAY);
        TRManager.addInsertOperation(context, "-1", Children.TableName);
        local(-2, "Maha", DAY);
        TRManager.addInsertOperation(context, "-2", Children.TableName);
        // The server copies are made after the phone ones, so Dana's phone copy is a day older and
        // Maha's a day newer.
        int dana = addOnServer("Dana"), maha = addOnServer("Maha");
        // namesake: a synced child older than the server's copy
        local(900001, "Salem", -DAY);
        int salem = addOnServer("Salem");

        pull();
        // The child deleted here stays gone even though the server still has it.
        assertFalse(ChildInfo.isExist(context, deletedHere));
        assertEquals("Rami", ChildInfo.getById(context, fresh).getChildName());
        // an older namesake goes; one added here goes without a trace, a synced one is deleted on the server too
        assertNull(ChildInfo.getById(context, -1));
        // Dropping a phone-only child also clears its queued insert, so nothing is pushed for it.
        assertFalse(pending(-1, TRManager.OpCode.Insert));
        assertEquals("Dana", ChildInfo.getById(context, dana).getChildName());
        assertNull(ChildInfo.getById(context, 900001));
        // Dropping a synced child queues a Delete, so the server drops it as well.
        assertTrue(pending(900001, TRManager.OpCode.Delete));
        assertEquals("Salem", ChildInfo.getById(context, salem).getChildName());
        // a newer namesake stays and the server's copy is deleted on the server
        assertEquals("Maha", ChildInfo.getById(context, -2).getChildName());
        assertFalse(ChildInfo.isExist(context, maha));
        assertTrue(pending(maha, TRManager.OpCode.Delete));
    }

    @Test
    public void serverChangesApplyUnlessANewerLocalChangeOrAFreshPushIsPending() throws Exception {
        userId = store(context, "966500000502").getUser().getId();
        // Four server children; each gets its own phone state below before the same server update
        // is applied to all of them.
        int yara = addOnServer("Yara"), ziad = addOnServer("Ziad"), wafa = addOnServer("Wafa"), hadi = addOnServer("Hadi");
        // Yara: no pending change, one vaccination row set here and queued
        local(yara, "Yara", -DAY);
        // Row 9 is set on the phone and its insert is queued under the key joining id, child id.
        new ChildVaccinationInfo(9, yara, daysAgo(1), daysAgo(1), true, new Date()).insert(context);
        TRManager.addInsertOperation(context, "9," + yara, ChildrenVaccination.TableName);
        // Ziad and Wafa: renamed here, the change queued, after and before the server's change
        local(ziad, "Ziad", DAY);
        // Ziad's phone copy is a day newer than the coming server change and Wafa's a day older;
        // both have an Update queued.
        TRManager.addUpdateOperation(context, String.valueOf(ziad), Children.TableName, "");
        local(wafa, "Wafa", -DAY);
        TRManager.addUpdateOperation(context, String.valueOf(wafa), Children.TableName, "");
        // Hadi: just pushed as new from this phone
        local(hadi, "Hadi", -DAY);
        // Only a ServerCreate mark is queued for Hadi, as after pushing a new child.
        new TransactionRecord(String.valueOf(hadi), Children.TableName, TRManager.OpCode.ServerCreate.getValue(), "", new Date()).insert(context);
        String born = webDate(daysAgo(150));
        // The same server update gives each child the name "S-" plus its id, gender 0 and a birth
        // date 150 days ago.
        for (int id : new int[]{yara, ziad, wafa, hadi})
            new UpdateChildService(id, "S-" + id, 0, born).call();

        pull();
        ChildInfo child = ChildInfo.getById(context, yara);
        // Yara has nothing pending, so the server's name and birth date win.
        assertEquals("S-" + yara, child.getChildName());
        assertEquals(born, webDate(child.getBirthDate()));
        // a new birth date drops the rows made from the old one and their queued changes
        assertTrue(ChildVaccinationInfo.getByChildId(context, yara).isEmpty());
        // The key "9,yara" is checked without an operation, so no record of any kind may be left
        // for it.
        assertFalse(TRManager.isExist(context, "9," + yara, ChildrenVaccination.TableName));

        // The newer phone change beats the server's and stays queued for pushing.
        assertEquals("Ziad", ChildInfo.getById(context, ziad).getChildName());
        assertTrue(pending(ziad, TRManager.OpCode.Update));
        // The older phone change loses: the server's name is taken and the queued Update is
        // dropped.
        assertEquals("S-" + wafa, ChildInfo.getById(context, wafa).getChildName());
        assertFalse(pending(wafa, TRManager.OpCode.Update));

        child = ChildInfo.getById(context, hadi);
        // A freshly pushed child keeps the phone's name even though the server renamed it.
        assertEquals("Hadi", child.getChildName());
        // Its change time is refreshed to within half a day of now, instead of the day-old time
        // stored on the phone.
        assertTrue(child.getUpdatedDateTime().getTime() > System.currentTimeMillis() - DAY / 2);
    }
}
