/*
 * Exercises the upcoming-vaccinations list through the ChildFixture helpers. Children are seeded
 * before the activity starts. The sort menu reorders the rows by child name or by date. Marking a
 * row done through its switch and a picked date stores the vaccination, and the row is removed
 * once its fade ends. The second test seeds no child and expects the empty image, not the loading
 * progress.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.Online.daysAgo;

import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;

public class ChildrenVaccinationListActivityTest extends ChildFixture {

    @Test
    public void settingOneDoneFadesItsRowOutAndTheListSortsByDateOrChildName() throws Exception {
        child(7, "Zaid", 1, daysAgo(400), 12); // MMR and OPV due 35 days ago, the 18-month ones later
        child(-1, "Amal", 2, daysAgo(100), 18); // not synced yet: listed while online
        ChildrenVaccinationListActivity activity = Robolectric.setupActivity(ChildrenVaccinationListActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Both seeded children produce rows, so the empty layout must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.llEmpty).getVisibility());

        // Sort choices are picked by menu position. Choices 2 and 3 group rows by child name in
        // opposite directions, and 1 and 0 are checked through the asserted name prefix and group
        // labels.
        choose(activity, R.id.mi_sort, 2);
        assertEquals(asList("Amal", "Amal", "Zaid", "Zaid", "Zaid", "Zaid"), texts(list, R.id.tvName));
        choose(activity, R.id.mi_sort, 3);
        assertEquals(asList("Zaid", "Zaid", "Zaid", "Zaid", "Amal", "Amal"), texts(list, R.id.tvName));
        choose(activity, R.id.mi_sort, 1);
        // Only the first three names are fixed for this order, so the later rows may come in any
        // sequence.
        assertEquals(asList("Amal", "Amal", "Zaid"), texts(list, R.id.tvName).subList(0, 3));
        choose(activity, R.id.mi_sort, 0);
        // Under choice 0 the overdue MMR row is first, which makes row 0 in the next step the MMR
        // vaccination.
        assertEquals(asList("ar MMR", "ar OPV", "ar Varicella", "ar Hepatitis A", "ar Varicella", "ar Hepatitis A"),
                texts(list, R.id.tvGroup));

        // Tapping the switch of the first row starts the done flow, and pick then answers it with
        // a date two days back.
        switchOf(row(list, 0)).performClick();
        pick(daysAgo(2));
        assertToast(R.string.activity_set_vaccination_successfully);
        // The record looked up with 7 and 111 belongs to the first child and must now be marked
        // done.
        assertTrue(vaccination(7, 111).getVaccinationStatus());
        // The row stays in the list until its fade finishes, so the main looper is advanced 600 ms
        // before the list is read again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the fade
        assertEquals(asList("ar OPV", "ar Varicella", "ar Hepatitis A", "ar Varicella", "ar Hepatitis A"),
                texts(list, R.id.tvGroup));
    }

    @Test
    public void withNothingUpcomingTheEmptyImageShows() {
        // With nothing seeded the progress is INVISIBLE rather than GONE, so it keeps its layout
        // space while the empty image shows.
        ChildrenVaccinationListActivity activity = Robolectric.setupActivity(ChildrenVaccinationListActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emptyLoadProgress).getVisibility());
    }
}
