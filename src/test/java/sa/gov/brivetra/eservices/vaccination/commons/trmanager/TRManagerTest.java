/*
 * Checks how TRManager merges queued change records that share an object key and table. The
 * fixture's queued() lists the queue as key, table and operation, in queue order. For children, a
 * later update folds into a pending insert or update, and a delete of a never-pushed insert
 * removes the insert. A delete also replaces a pending update and moves to the end of the queue.
 * For vaccination rows keyed as joining id and child id, an insert followed by a delete cancels
 * out, and otherwise the later of the two wins. isExist and delete accept % in the key as a
 * wildcard.
 */
package sa.gov.brivetra.eservices.vaccination.commons.trmanager;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager.OpCode;

public class TRManagerTest extends ChildFixture {

    private static final String CHILDREN = "Children";
    private static final String VACCINATIONS = "ChildrenVaccination";

    @Test
    public void childRecordsMergeInsertUpdateAndDelete() throws Exception {
        // A negative key is a child added on the phone and not yet pushed.
        TRManager.addInsertOperation(context, "-1", CHILDREN);
        TRManager.addUpdateOperation(context, "-1", CHILDREN, "");
        assertEquals(List.of("-1 Children Insert"), queued()); // the insert carries the edit
        TRManager.addDeleteOperation(context, "-1", CHILDREN, "");
        assertEquals(List.of(), queued()); // never pushed, nothing to delete

        TRManager.addUpdateOperation(context, "7", CHILDREN, "");
        // A second update on the same key adds no record, and neither does a third on another key
        // until the list below.
        TRManager.addUpdateOperation(context, "7", CHILDREN, "");
        TRManager.addUpdateOperation(context, "17", CHILDREN, "");
        assertEquals(List.of("7 Children Update", "17 Children Update"), queued());
        // The check takes the operation as well, so a key that only has a delete queued would not
        // match here.
        assertTrue(TRManager.isExist(context, "7", CHILDREN, OpCode.Update)); // the children list greys by it
        TRManager.addDeleteOperation(context, "7", CHILDREN, "");
        TRManager.addDeleteOperation(context, "8", CHILDREN, "");
        // Child 7's update becomes a delete at the end of the queue; child 8, which had nothing
        // queued, simply gets a delete.
        assertEquals(List.of("17 Children Update", "7 Children Delete", "8 Children Delete"), queued());

        // pushed as new (only its ServerCreate mark queued), then deleted: the server copy goes too
        new TransactionRecord("9", CHILDREN, OpCode.ServerCreate.getValue(), "", new Date()).insert(context);
        // After this, only the delete for 9 is listed, so the server's copy is deleted as well.
        TRManager.addDeleteOperation(context, "9", CHILDREN, "");
        assertEquals(List.of("17 Children Update", "7 Children Delete", "8 Children Delete", "9 Children Delete"), queued());
    }

    @Test
    public void vaccinationRecordsKeepTheLastSetOrUnsetOrCancelOut() throws Exception {
        TRManager.addInsertOperation(context, "101,7", VACCINATIONS);
        // A duplicate insert is not queued twice.
        TRManager.addInsertOperation(context, "101,7", VACCINATIONS);
        TRManager.addInsertOperation(context, "101,17", VACCINATIONS);
        TRManager.addDeleteOperation(context, "101,7", VACCINATIONS, "");
        assertEquals(List.of("101,17 ChildrenVaccination Insert"), queued()); // set then unset: nothing to send
        // Key 102 gets a plain delete; for key 103 the later insert replaces the pending delete.
        TRManager.addDeleteOperation(context, "102,7", VACCINATIONS, "");
        TRManager.addDeleteOperation(context, "103,7", VACCINATIONS, "");
        TRManager.addInsertOperation(context, "103,7", VACCINATIONS);
        assertEquals(List.of("101,17 ChildrenVaccination Insert", "102,7 ChildrenVaccination Delete",
                "103,7 ChildrenVaccination Insert"), queued());

        assertTrue(TRManager.isExist(context, "%,7", VACCINATIONS)); // any of child 7's, as the children list asks
        // '%,1' must not match '101,17', so the wildcard stands only for the part before the
        // comma, and the table name is checked as well.
        assertFalse(TRManager.isExist(context, "%,1", VACCINATIONS) || TRManager.isExist(context, "%,7", CHILDREN));
        // Removes both queued rows for child 7, 102,7 and 103,7, in one call.
        TRManager.delete(context, "%,7", VACCINATIONS);
        assertEquals(List.of("101,17 ChildrenVaccination Insert"), queued());
    }
}
