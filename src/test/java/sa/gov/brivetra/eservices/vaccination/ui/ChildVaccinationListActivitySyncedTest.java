/*
 * Runs ChildVaccinationListActivity on data from the stub server rather than on fixture rows. A
 * user is registered, a child is added locally and a sync is run, so the group's vaccination rows
 * are the ones the sync produced. The test then checks that each row's switch sets only its own
 * dose, and that every row of the upcoming vaccinations list has a group label.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static sa.gov.brivetra.eservices.vaccination.ChildFixture.*;
import static sa.gov.brivetra.eservices.vaccination.Online.daysAgo;

import android.content.*;
import android.widget.ListView;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sa.gov.brivetra.eservices.vaccination.*;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;

@RunWith(RobolectricTestRunner.class)
public class ChildVaccinationListActivitySyncedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final Online online = new Online();

    @Test
    public void aGroupHoldingDosesFirstGivenEarlierNamesEveryRowAndEachSwitchSetsItsDose() throws Exception {
        Online.register(context, "966500000801");
        ChildInfo.localAdd(context, "Noor", 1, daysAgo(70)); // two months old: the groups from 2 months on
        Online.sync(new Intent(context, VaccinationSyncService.class));
        // A locally added child carries id -1, so the id is read only after the sync has run.
        int noor = ChildInfo.getByChildName(context, "Noor").getChildId();
        Settings.setValue(context, "pref_app_language", "3");

        ChildVaccinationListActivity activity = Robolectric.buildActivity(ChildVaccinationListActivity.class,
                new Intent(context, ChildVaccinationListActivity.class).putExtra("childId", noor).putExtra("groupId", 3))
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Row order is not asserted here, so the names are sorted before comparing.
        List<String> names = texts(list, R.id.tvName);
        Collections.sort(names);
        assertEquals(asList("DTaP", "Hepatitis B", "Hib", "IPV", "OPV", "PCV", "Rotavirus"), names);
        // Opening the list must not raise any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Each switch opens a picker, and after a date three days back is picked that row is on.
        // Because the count of done rows then equals the number of rows, every switch must have
        // set a different dose.
        for (int i = 0; i < names.size(); i++) {
            switchOf(row(list, i)).performClick();
            pick(daysAgo(3));
            assertTrue(switchOf(row(list, i)).isChecked());
        }
        int done = 0;
        for (ChildVaccinationInfo row : ChildVaccinationInfo.getByChildId(context, noor))
            if (row.getVaccinationStatus())
                done++;
        assertEquals(names.size(), done);
        // Switching off needs no picker, only an idle looper.
        switchOf(row(list, 0)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(switchOf(row(list, 0)).isChecked());

        ChildrenVaccinationListActivity upcoming = Robolectric.setupActivity(ChildrenVaccinationListActivity.class);
        assertFalse(texts((ListView) upcoming.findViewById(R.id.listView), R.id.tvGroup).contains(""));
    }
}
