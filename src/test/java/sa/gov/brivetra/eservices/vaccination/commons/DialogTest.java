/*
 * Drives the app's wheel-based date dialogs inside a bare activity under Robolectric. Each step
 * reads and turns the wheels of the most recently shown dialog and then presses one of its
 * buttons. The first test covers the two dialogs that write into a TextView: each opens at the
 * current year while the view shows the placeholder text, and opens at the view's own value once
 * one has been written. The second test covers the callback form: it reports a picked day or a
 * cancel, opens at a given day, and follows the date preference.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.*;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;
import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;

public class DialogTest extends ChildFixture {

    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly set-up activity
     * to host the dialogs.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Always looks in the latest dialog, so it must be called after the dialog it targets has been
     * opened.
     */
    private static WheelView wheel(int id) {
        return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Reads a numeric wheel's current item as an int; the month wheel shows names, so it is
     * compared as text instead.
     */
    private static int shown(int id) {
        return Integer.parseInt(current(wheel(id)));
    }

    @Test
    public void wheelDialogsOpenAtTheValueShownAndWriteTheChosenOneBack() {
        TextView view = new TextView(activity);
        // While the view shows this placeholder, the dialog is expected to open at the current
        // Hijri year rather than at a value read from the view.
        view.setText(R.string.SelectItem);
        int hijriYear = HijrahDate.now().get(ChronoField.YEAR);
        Dialog.showHiriYearDialog(activity, view);
        assertEquals(hijriYear, shown(R.id.wheel));
        // Moving three items back is three years earlier, so the view must then read hijriYear -
        // 3.
        wheel(R.id.wheel).setCurrentItem(wheel(R.id.wheel).getCurrentItem() - 3);
        tap(BUTTON_POSITIVE);
        assertEquals(String.valueOf(hijriYear - 3), view.getText().toString());
        // Reopening on the same view must start from the year just written into it.
        Dialog.showHiriYearDialog(activity, view);
        assertEquals(hijriYear - 3, shown(R.id.wheel));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        view.setText(R.string.SelectItem);
        Dialog.showDatePickerDialog(activity, view);
        // A fresh date picker starts at the current year, January, day 1.
        assertEquals(List.of(year, 1), List.of(shown(R.id.yearWheel), shown(R.id.dayWheel)));
        assertEquals("January", current(wheel(R.id.monthWheel)));
        wheel(R.id.yearWheel).setCurrentItem(wheel(R.id.yearWheel).getCurrentItem() - 2);
        // Wheel indexes are zero-based: month index 2 is March and day index 6 is day 7, so the
        // text becomes year/3/7 with no zero padding.
        wheel(R.id.monthWheel).setCurrentItem(2);
        wheel(R.id.dayWheel).setCurrentItem(6);
        tap(BUTTON_POSITIVE);
        assertEquals((year - 2) + "/3/7", view.getText().toString());
        // Reopening parses the written text back, so all three wheels start at the chosen day.
        Dialog.showDatePickerDialog(activity, view);
        assertEquals(List.of(year - 2, 7), List.of(shown(R.id.yearWheel), shown(R.id.dayWheel)));
        assertEquals("March", current(wheel(R.id.monthWheel)));
    }

    @Test
    public void datePickerHandsBackTheDayPickedInEitherCalendarAndOpensAtTheGivenOne() {
        // Collects every callback in order; the final check compares only the first five entries.
        final List<Object> results = new ArrayList<Object>();
        Dialog.DatePickerResult callback = new Dialog.DatePickerResult() {
            public void onPositive(Date date) {
                results.add(date);
            }

            public void onNegative() {
                results.add("cancelled");
            }
        };
        // The day this builds must equal the Hijri year 1445, month 9, day 1 that the next pick
        // selects.
        Date ramadan1445 = day(LocalDate.of(2024, 3, 11));
        Dialog.showDatePickerDialog(activity, R.string.select_birthDate, null, true, callback);
        // With no starting day the dialog still reports the pick through onPositive, which adds
        // the first ramadan1445 entry.
        pick(1445, 9, 1); // Umm al-Qura by default
        // Given a starting day, confirming at once must hand back that same day.
        Dialog.showDatePickerDialog(activity, R.string.select_birthDate, ramadan1445, true, callback);
        tap(BUTTON_POSITIVE);
        // From here on, the dialogs read and write Gregorian numbers, as the pick below shows.
        Settings.setValue(activity, "pref_app_date", "2");
        Dialog.showDatePickerDialog(activity, R.string.select_birthDate, null, true, callback);
        pick(2023, 7, 19);
        Dialog.showDatePickerDialog(activity, R.string.select_birthDate, ramadan1445, true, callback);
        tap(BUTTON_POSITIVE);
        Dialog.showDatePickerDialog(activity, R.string.select_birthDate, null, true, callback);
        // Cancelling reaches onNegative, which records the marker string.
        tap(BUTTON_NEGATIVE);
        assertEquals(List.of(ramadan1445, ramadan1445, day(LocalDate.of(2023, 7, 19)), ramadan1445, "cancelled"),
                results.subList(0, 5));
    }
}
