/*
 * Covers ChildrenListActivity: rows for fixture children plus one local child, their name colours
 * and gender icons, both name sort orders, and the date format setting. It also covers opening a
 * child's groups, refusing an unsynced child while offline, and the add-child menu with its limit
 * of ten. Pending sync entries are queued by hand so that each row's colour can be traced to its
 * own cause.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.*;

import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class ChildrenListActivityTest extends ChildFixture {

    @Test
    public void listShowsEachChildSortsByNameOpensItsGroupsAndRefusesAnEleventh() throws Exception {
        // The same day is shown under both calendars: with the default date setting it reads as a
        // Hijri date, and once pref_app_date is 2 it reads as a Gregorian one.
        Date ramadan1445 = day(LocalDate.of(2024, 3, 11));
        child(1, "Yusuf", 1, ramadan1445, 99);
        // A null gender gets the same icon as gender 1; only gender 2 shows the female icon.
        child(9, "Badr", null, ramadan1445, 99);
        child(11, "Zaid", 1, ramadan1445, 99);
        ChildInfo.localAdd(context, "Amira", 2, day(LocalDate.of(2024, 7, 7)));
        // Badr gets a queued update and Zaid a queued vaccination insert, so both show grey though
        // synced; Yusuf has neither and stays dark.
        TRManager.addUpdateOperation(context, "9", "Children", "");
        TRManager.addInsertOperation(context, "101,11", "ChildrenVaccination");

        ActivityController<ChildrenListActivity> controller = Robolectric.buildActivity(ChildrenListActivity.class).setup();
        ChildrenListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Option 0 sorts names A to Z and option 1 sorts them Z to A.
        choose(activity, R.id.mi_sort, 0);
        assertEquals(asList("Amira", "Badr", "Yusuf", "Zaid"), texts(list, R.id.tvName));
        assertEquals(asList("1 / Muharram / 1446", "1 / Ramadan / 1445", "1 / Ramadan / 1445", "1 / Ramadan / 1445"),
                texts(list, R.id.tvBirthDate));
        int grey = Color.parseColor("#ACACAC"); // unsynced, update queued, -, vaccination change queued
        int[] colors = {grey, grey, Color.parseColor("#5E5E5E"), grey};
        int[] icons = {R.drawable.ic_femal_baby, R.drawable.ic_baby, R.drawable.ic_baby, R.drawable.ic_baby};
        for (int i = 0; i < 4; i++) {
            assertEquals(colors[i], color(row(list, i), R.id.tvName));
            ImageView icon = (ImageView) row(list, i).findViewById(R.id.ivIcon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        choose(activity, R.id.mi_sort, 1);
        assertEquals(asList("Zaid", "Yusuf", "Badr", "Amira"), texts(list, R.id.tvName));

        Settings.setValue(context, "pref_app_date", "2");
        controller.pause().resume(); // reloads in stored order: Amira, Yusuf, Badr, Zaid
        assertEquals("11 / March / 2024", text(row(list, 1), R.id.tvBirthDate));
        // In stored order row 1 is Yusuf, so the groups screen receives childId 1.
        shadowOf(list).performItemClick(1);
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildVaccinationGroupsListActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals(1, groups.getIntExtra("childId", 0));

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline; Amira, added locally and not yet
        // synced, must then not open, and an error toast shows.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(list).performItemClick(0); // an unsynced child opens only while online
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertToast(R.string.ErrorConnection);
        // Clears the record of started activities so the next check sees only what the add menu
        // starts.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).clickMenuItem(R.id.mi_add_child);
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddChildActivity.class.getName(), add.getComponent().getClassName());
        // A RESULT_OK from the add screen only shows the success toast and adds no child, so four
        // children remain.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertToast(R.string.activity_add_child_successfully);
        // Six more children make ten, after which the menu refuses to open the add screen and
        // shows the limit toast.
        for (int i = 5; i <= 10; i++) {
            ChildInfo.localAdd(context, "Child " + i, 1, ramadan1445);
        }
        shadowOf(activity).clickMenuItem(R.id.mi_add_child);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertToast(R.string.children_maximum_limit);
    }
}
