/*
 * Tests ChildVaccinationListActivity on the fixture child's 6-month group, whose rows are DTaP
 * (107) and Hepatitis B (108). One dose is left overdue and the other is moved ten days ahead, so
 * the rows differ in colour and in due-date order. The test then sets and clears a dose through
 * its switch and follows its colour as the queued change is removed.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.Online.daysAgo;

import android.content.Intent;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.utils.*;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;

public class ChildVaccinationListActivityTest extends ChildFixture {

    @Test
    public void groupListShowsNamesAndDatesOverdueInRedSetsOneBySwitchAndSortsByDueDate() throws Exception {
        child(7, "Yusuf", 1, daysAgo(200), 6); // the 6-month group fell due some 17 days ago
        ChildVaccinationInfo hepatitis = vaccination(7, 108);
        Date later = daysAgo(-10);
        // daysAgo(-10) lies ten days ahead, so Hepatitis B is not yet due while DTaP is overdue.
        hepatitis.setVaccinationDuoDate(later);
        hepatitis.updateWithNoTREdit(context);
        Date due = vaccination(7, 107).getVaccinationDuoDate();
        Settings.setValue(context, "pref_app_language", "3");

        ChildVaccinationListActivity activity = Robolectric.buildActivity(ChildVaccinationListActivity.class,
                new Intent(context, ChildVaccinationListActivity.class).putExtra("childId", 7).putExtra("groupId", 4))
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("6 months", activity.getTitle().toString());
        assertEquals(asList("DTaP", "Hepatitis B"), texts(list, R.id.tvName));
        assertEquals(asList(DateUtil.getDateForDisplay(context, due), DateUtil.getDateForDisplay(context, later)),
                texts(list, R.id.tvDuoDate));
        assertEquals(asList("", ""), texts(list, R.id.tvDate));
        int green = Color.parseColor("#007C59");
        // Colour follows the due date: DTaP, due about 17 days ago and not done, is red, while
        // Hepatitis B, due later, is green.
        assertEquals(asList(Color.RED, green), asList(color(row(list, 0), R.id.tvName), color(row(list, 1), R.id.tvName)));
        // Sort option 1 puts the later due date first, and option 0 restores earliest first.
        choose(activity, R.id.mi_sort, 1);
        assertEquals(asList("Hepatitis B", "DTaP"), texts(list, R.id.tvName));
        choose(activity, R.id.mi_sort, 0);
        assertEquals(asList("DTaP", "Hepatitis B"), texts(list, R.id.tvName));

        switchOf(row(list, 0)).performClick();
        pick(daysAgo(3));
        assertTrue(switchOf(row(list, 0)).isChecked() && vaccination(7, 107).getVaccinationStatus());
        assertFalse(switchOf(row(list, 1)).isChecked() || vaccination(7, 108).getVaccinationStatus());
        assertEquals(day(localDay(daysAgo(3))), vaccination(7, 107).getVaccinationActualDate());
        assertEquals(DateUtil.getDateForDisplay(context, daysAgo(3)), text(row(list, 0), R.id.tvDate));
        // The name stays grey while the dose's change sits in the queue.
        assertEquals(Color.parseColor("#ACACAC"), color(row(list, 0), R.id.tvName)); // set here, not yet pushed
        TRManager.delete(context, "107,7", ChildrenVaccination.TableName); // as the push does
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        assertEquals(green, color(row(list, 0), R.id.tvName)); // done, so no longer overdue

        // Switching off needs no date; it clears the done flag and the shown date.
        switchOf(row(list, 0)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(switchOf(row(list, 0)).isChecked() || vaccination(7, 107).getVaccinationStatus());
        assertEquals("", text(row(list, 0), R.id.tvDate));
    }
}
