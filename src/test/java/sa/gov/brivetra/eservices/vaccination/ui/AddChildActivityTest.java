/*
 * Exercises AddChildActivity in both add and update mode on top of ChildFixture, which supplies
 * the context, the date-picker helper, toast and error checks, fixture children and queued(). The
 * queued() entries read as id, table and operation. Fields are filled through enter, which leaves
 * alone any field it is given null for. That lets one activity be walked through a chain of
 * validation errors while the earlier values stay in place. Results are read back through
 * ChildInfo, ChildVaccinationInfo and the queue.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sa.gov.brivetra.eservices.vaccination.Online.daysAgo;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.model.*;

public class AddChildActivityTest extends ChildFixture {

    /** Types the name (unless null), selects the gender, picks the birth date (unless null) and taps Add. */
    private static AddChildActivity enter(AddChildActivity activity, String name, int gender, Date birth) {
        if (name != null) {
            ((EditText) activity.findViewById(R.id.tvChildName)).setText(name);
        }
        ((Spinner) activity.findViewById(R.id.genderSpinner)).setSelection(gender);
        if (birth != null) {
            activity.findViewById(R.id.tvBirthDate).performClick();
            pick(birth);
        }
        activity.findViewById(R.id.llAdd).performClick();
        return activity;
    }

    /**
     * String.valueOf turns a missing error into the text null, so a failure shows a readable
     * mismatch rather than a NullPointerException.
     */
    private static void assertError(Activity activity, int id, int message) {
        assertEquals(activity.getString(message), String.valueOf(((TextView) activity.findViewById(id)).getError()));
    }

    @Test
    public void aValidChildIsSavedWithTheVaccinationsDueFromItsAgeOnAndAnInsertRecord() throws Exception {
        // Seventy days old is two whole months, which decides which groups get rows.
        AddChildActivity activity = enter(Robolectric.setupActivity(AddChildActivity.class), "Sara", 2, daysAgo(70));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ChildInfo sara = ChildInfo.getByChildName(context, "Sara");
        // A locally added child carries id -1; the other two values are the user id expected from
        // the fixture and the gender chosen in the spinner.
        assertEquals(List.of(-1, 501, 2), List.of(sara.getChildId(), sara.getUserId(), sara.getGender()));
        assertEquals(day(localDay(daysAgo(70))), sara.getBirthDate());
        List<ChildVaccinationInfo> due = ChildVaccinationInfo.getByChildId(context, -1);
        assertEquals(12, due.size()); // 2 whole months old: the groups at 2, 4, 6, 9, 12 and 18 months
        Calendar at = Calendar.getInstance();
        for (ChildVaccinationInfo vaccination : due) {
            at.setTime(sara.getBirthDate());
            // Joining ids come two per group starting at 103, so (id - 103) / 2 picks the month
            // offset. For example, 103 and 104 give 2 months, 105 gives 4, and 114 gives 18. Each
            // due date must be the birth date plus that many months.
            at.add(Calendar.MONTH, new int[] {2, 4, 6, 9, 12, 18}[(vaccination.getJoiningId() - 103) / 2]);
            assertEquals(at.getTime(), vaccination.getVaccinationDuoDate());
            assertFalse(vaccination.getVaccinationStatus());
        }
        // Adding queues exactly one insert for the new child and nothing for its vaccination rows.
        assertEquals(List.of("-1 Children Insert"), queued());
    }

    @Test
    public void validationStopsAtTheFirstWrongFieldAndThePickerRefusesAFutureDate() throws Exception {
        ChildInfo.localAdd(context, "Omar", 1, daysAgo(200));
        AddChildActivity activity = Robolectric.setupActivity(AddChildActivity.class);
        // Fields are checked in the order name, gender, birth date, and each step supplies one
        // more field so the error moves on. Gender position 0 counts as no choice. A null name
        // keeps Omar from the step before.
        assertError(enter(activity, null, 0, null), R.id.tvChildName, R.string.required);
        assertError(enter(activity, "Omar", 0, null), R.id.tvGenderLabel, R.string.gender_select);
        assertError(enter(activity, null, 1, null), R.id.tvBirthDate, R.string.required);
        // A future date is refused inside the picker with a toast, and the field keeps its
        // placeholder text.
        enter(activity, null, 1, tomorrow());
        assertToast(R.string.child_date_is_not_valid);
        assertEquals(activity.getString(R.string.SelectItem), text(activity.getWindow().getDecorView(), R.id.tvBirthDate));
        // 2131 days is past the age limit and 2130 is within it. The next check reached is
        // therefore the duplicate name Omar, and picking a valid date clears the birth-date error.
        assertError(enter(activity, null, 1, daysAgo(2131)), R.id.tvBirthDate, R.string.child_age_is_not_allowed);
        assertToast(R.string.child_age_is_not_allowed);
        assertError(enter(activity, null, 1, daysAgo(2130)), R.id.tvChildName, R.string.name_is_exist);
        assertNull(((TextView) activity.findViewById(R.id.tvBirthDate)).getError());
        assertFalse(activity.isFinishing());
        // With the date kept, only a new name is needed; the save leaves two children, Omar and
        // Huda.
        assertTrue(enter(activity, "Huda", 1, null).isFinishing());
        assertEquals(2, ChildInfo.getAll(context).size());
    }

    @Test
    public void anUpdateRebuildsTheVaccinationsOnlyWhenTheAgeInWholeMonthsChanges() throws Exception {
        child(7, "Yusuf", 1, daysAgo(70), 2);
        // Marking IPV done locally queues an insert for 103,7, which is expected to survive a save
        // that keeps the age in months.
        ChildVaccinationInfo ipv = vaccination(7, 103);
        ipv.setVaccinationStatus(true);
        ipv.setVaccinationActualDate(daysAgo(3));
        ipv.setVaccinationDateLocally(context);
        Intent update = new Intent(context, AddChildActivity.class).putExtra("UpdateAction", true).putExtra("childId", 7);

        AddChildActivity activity = Robolectric.buildActivity(AddChildActivity.class, update).setup().get();
        assertEquals("Yusuf", text(activity.getWindow().getDecorView(), R.id.tvChildName));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.genderSpinner)).getSelectedItemPosition());
        // 75 days is still 2 whole months, so only the name changes: the 12 rows stay, the done
        // dose stays done, and the queue gains the child update.
        assertTrue(enter(activity, "Yusuf Ali", 1, daysAgo(75)).isFinishing()); // still 2 whole months old
        assertEquals("Yusuf Ali", ChildInfo.getById(context, 7).getChildName());
        assertEquals(12, ChildVaccinationInfo.getByChildId(context, 7).size());
        assertTrue(vaccination(7, 103).getVaccinationStatus());
        assertEquals(List.of("103,7 ChildrenVaccination Insert", "7 Children Update"), queued());

        // 20 days is 0 whole months, so the rows are rebuilt from birth: 14 of them, all not done,
        // and the done mark on 103 is gone.
        enter(Robolectric.buildActivity(AddChildActivity.class, update).setup().get(), null, 1, daysAgo(20));
        List<ChildVaccinationInfo> rebuilt = ChildVaccinationInfo.getByChildId(context, 7);
        assertEquals(14, rebuilt.size()); // 0 months old: every group from birth on, none done
        for (ChildVaccinationInfo vaccination : rebuilt) {
            assertFalse(vaccination.getVaccinationStatus());
        }
        // After the rebuild the queue holds only the child update; the vaccination insert listed
        // before is no longer in it.
        assertEquals(List.of("7 Children Update"), queued());
    }
}
