/*
 * Checks ChildVaccinationGroupsListActivity for a fixture child born 200 days ago whose rows start
 * at the 6-month group. One test walks the delete menu through its confirmation dialog. The other
 * uses each row's switch, which opens a date picker when turned on and sets or clears every
 * vaccination in the group at once. ChildFixture's helpers tap dialog buttons, pick dates, read
 * row texts and colours, and list the pending sync queue.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sa.gov.brivetra.eservices.vaccination.Online.daysAgo;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.model.*;

public class ChildVaccinationGroupsListActivityTest extends ChildFixture {

    /**
     * Computed once per test instance, so the fixture child, the picker dates and the expected
     * texts all share the same instant.
     */
    private final Date birth = daysAgo(200);

    /**
     * The child is created before the activity is built, so the first load sees its rows; the
     * controller is returned for tests that pause and resume.
     */
    private ActivityController<ChildVaccinationGroupsListActivity> open() throws Exception {
        child(7, "Yusuf", 1, birth, 6); // groups at 6, 9, 12 and 18 months
        return Robolectric.buildActivity(ChildVaccinationGroupsListActivity.class,
                new Intent(context, ChildVaccinationGroupsListActivity.class).putExtra("childId", 7)).setup();
    }

    @Test
    public void deleteAsksFirstThenRemovesTheChildAndQueuesItsDeletion() throws Exception {
        ChildVaccinationGroupsListActivity activity = open().get();
        // Queues a pending vaccination insert first, so the test can check that deleting the child
        // leaves only the child's delete in the queue.
        TRManager.addInsertOperation(context, "107,7", "ChildrenVaccination");
        shadowOf(activity).clickMenuItem(R.id.mi_delete_child);
        // Cancelling the dialog must leave the child and the activity untouched.
        tap(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertTrue(ChildInfo.isExist(context, 7));

        shadowOf(activity).clickMenuItem(R.id.mi_delete_child);
        tap(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertToast(R.string.activity_child_vaccination_delete_child_successfully);
        assertFalse(ChildInfo.isExist(context, 7));
        assertTrue(ChildVaccinationInfo.getByChildId(context, 7).isEmpty());
        assertEquals(List.of("7 Children Delete"), queued());
    }

    @Test
    public void groupSwitchSetsEveryVaccinationToAValidPickedDateOrClearsThem() throws Exception {
        ActivityController<ChildVaccinationGroupsListActivity> controller = open();
        ChildVaccinationGroupsListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(asList("ar 6 months", "ar 9 months", "ar 12 months", "ar 18 months"), texts(list, R.id.tvName));
        // The first row is the 6-month group, whose group id is 4; tapping it passes the child and
        // the group to the vaccination list.
        shadowOf(list).performItemClick(0);
        Intent vaccinations = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildVaccinationListActivity.class.getName(), vaccinations.getComponent().getClassName());
        assertEquals(List.of(7, 4), List.of(vaccinations.getIntExtra("childId", 0), vaccinations.getIntExtra("groupId", 0)));

        switchOf(row(list, 0)).performClick();
        // A date one day before birth is refused with its own toast and the switch stays off. A
        // future date is refused the same way and stores nothing.
        pick(new Date(birth.getTime() - 86400000L));
        assertToast(R.string.vaccianationDateOlderThanChildBirthDate);
        assertFalse(switchOf(row(list, 0)).isChecked());
        switchOf(row(list, 0)).performClick();
        pick(tomorrow());
        assertToast(R.string.vaccination_date_is_not_valid);
        assertFalse(switchOf(row(list, 0)).isChecked() || vaccination(7, 107).getVaccinationStatus());

        switchOf(row(list, 0)).performClick();
        pick(birth); // the birth day itself is allowed
        // Accepting sets both doses of the group, 107 and 108, with the birth day as their actual
        // date. The row turns grey while its change is still queued, and the untouched second row
        // stays dark with no date.
        assertToast(R.string.activity_set_group_vaccination_successfully);
        assertTrue(switchOf(row(list, 0)).isChecked() && vaccination(7, 107).getVaccinationStatus());
        assertEquals(day(localDay(birth)), vaccination(7, 108).getVaccinationActualDate());
        assertEquals(DateUtil.getDateForDisplay(context, birth), text(row(list, 0), R.id.tvDate));
        assertEquals(Color.parseColor("#ACACAC"), color(row(list, 0), R.id.tvName)); // not pushed yet
        assertEquals(Color.parseColor("#5E5E5E"), color(row(list, 1), R.id.tvName));
        assertEquals("", text(row(list, 1), R.id.tvDate));

        // Changing one dose's date directly makes the two doses disagree. The reload on resume
        // must then show the different_vaccination_date text instead of a date.
        ChildVaccinationInfo other = vaccination(7, 108);
        other.setVaccinationActualDate(daysAgo(2));
        other.setVaccinationDateLocally(context);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.different_vaccination_date), text(row(list, 0), R.id.tvDate));

        // Turning the switch off clears every dose in the group and shows no date dialog.
        switchOf(row(list, 0)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // switching off asks for no date
        assertToast(R.string.activity_unset_group_vaccination_successfully);
        assertFalse(switchOf(row(list, 0)).isChecked() || vaccination(7, 107).getVaccinationStatus()
                || vaccination(7, 108).getVaccinationStatus());
        assertEquals("", text(row(list, 0), R.id.tvDate));
    }
}
