/*
 * Abstract Robolectric base for the children-screen tests. Before each test it forgets the shared
 * database helper, deletes the database file, and seeds a settings row for user 501 plus the seven
 * groups in SCHEDULE, writing a joint row for each vaccination. Subclasses add children through
 * child, which also builds their schedule. They then drive menus, dialogs, date pickers and list
 * rows with the static helpers, and assert on toasts, stored vaccinations and queued transaction
 * records.
 */
package sa.gov.brivetra.eservices.vaccination;

import static java.time.temporal.ChronoField.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.view.*;
import android.widget.*;

import com.libs.calendars.CalendarTypes;
import com.libs.calendars.views.DatePickerView;

import java.time.*;
import java.time.chrono.*;
import java.util.*;

import kankan.wheel.widget.WheelView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sa.gov.brivetra.eservices.vaccination.commons.DataBaseHelper;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.*;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.*;

/**
 * Set-up of the children screens' tests: a fresh database with the settings activation stores and
 * the reference schedule (joints numbered from 101 in this order); and the user's gestures.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChildFixture {

    /**
     * Vaccination ids repeat across groups (IPV is 3 in both groups 2 and 3), so a dose is
     * identified by its joint id: 101 BCG and 102 Hepatitis B at birth, 103 IPV at 2 months, and
     * so on up to 114.
     */
    private static final Object[][] SCHEDULE = { // group id, month, name, then vaccination id and name pairs
            {1, 0, "At birth", 1, "BCG", 2, "Hepatitis B"}, {2, 2, "2 months", 3, "IPV", 4, "DTaP"},
            {3, 4, "4 months", 3, "IPV", 4, "DTaP"}, {4, 6, "6 months", 4, "DTaP", 5, "Hepatitis B"},
            {5, 9, "9 months", 6, "Measles", 7, "MCV4"}, {6, 12, "12 months", 8, "MMR", 9, "OPV"},
            {7, 18, "18 months", 10, "Varicella", 11, "Hepatitis A"}};

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        // close() runs first so no helper from an earlier test still holds the file that is about
        // to be deleted.
        close();
        context.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        // User 501 is the owner that child later gives every child; true and 3 fill the notify and
        // period-in-days slots, as in TestData.register.
        new VaccinationAppSettingsInfo(new UserInfo(501, "0551234567"), true, 3).insert(context);
        // The counter is pre-incremented, so the first joint gets 101.
        int joiningId = 100;
        for (Object[] g : SCHEDULE) {
            // The first name field gets the English name with an "ar " prefix; the month value is
            // the group's age in months.
            new VaccinationGroupInfo((Integer) g[0], "ar " + g[2], (String) g[2], (Integer) g[1]).insert(context);
            // i walks the id-name pairs from index 3, so each row must have an odd length or g[i +
            // 1] runs past the end.
            for (int i = 3; i < g.length; i += 2) {
                new VaccinationInfo((Integer) g[i], (Integer) g[0], "ar " + g[i + 1], (String) g[i + 1]).insert(context);
                new VaccinationJointInfo(++joiningId, (Integer) g[i], (Integer) g[0]).insert(context);
            }
        }
    }

    /** Drops the process-wide database helper, so that no test sees another's data. */
    @After
    public void close() {
        // Also called at the start of seed; newDatabase checks for a missing helper, so it works
        // when none exists yet.
        TestData.newDatabase();
    }

    /** A child as the sync stores it, with the vaccinations due from month fromMonth on. */
    protected void child(int id, String name, Integer gender, Date birth, int fromMonth) throws Exception {
        // The owner is 501, matching the seeded settings, and the update time is now.
        new ChildInfo(id, 501, name, gender, birth, new Date()).insert(context);
        ChildVaccinationInfo.createChildVaccination(context, id, fromMonth, birth);
    }

    protected void assertToast(int message) {
        // Only the latest toast is compared; earlier toasts in the same test are ignored.
        Assert.assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    protected ChildVaccinationInfo vaccination(int childId, int joiningId) throws Exception {
        return ChildVaccinationInfo.getByChildIdAndJoiningId(context, childId, joiningId);
    }

    /** The pending transaction records, e.g. "-1 Children Insert". */
    protected List<String> queued() throws Exception {
        List<String> records = new ArrayList<String>();
        for (TransactionRecord tr : TRManager.getAll(context)) {
            // Each entry is the object key, table name and op-code name joined by single spaces.
            records.add(tr.getObjectKey() + " " + tr.getTableName() + " " + TRManager.OpCode.getValue(tr.getOpCode()));
        }
        return records;
    }

    public static LocalDate localDay(Date date) {
        // Uses the default zone, as day does, so localDay(day(d)) returns d.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Local midnight of the day. */
    public static Date day(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Tomorrow, with the calendar set so that the picker's year wheel (ending this year) holds it. */
    protected Date tomorrow() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Tomorrow can fall in the next Hijri year; when it is still this year the preference gets
        // "1", otherwise "2".
        boolean sameHijriYear = HijrahDate.from(tomorrow).get(YEAR) == HijrahDate.now().get(YEAR);
        Settings.setValue(context, "pref_app_date", sameHijriYear ? "1" : "2");
        return day(tomorrow);
    }

    /** Lays the list out so that its rows exist, then returns row i. */
    public static View row(ListView list, int i) {
        // Fixed bounds of 480 by 4000 pixels; ListView creates only the rows that fit, so a row
        // beyond them is not created and getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The child index equals the adapter position only while the list is not scrolled.
        return list.getChildAt(i);
    }

    /** The text of view id in every row of the list, top to bottom. */
    public static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call to row lays the list out again before reading row i.
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static int color(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }

    /** The switch inside a row's SwitchButton, as the user taps it. */
    public static CompoundButton switchOf(View row) {
        // Relies on the switch being the first child of the tbStatus group.
        return (CompoundButton) ((ViewGroup) row.findViewById(R.id.tbStatus)).getChildAt(0);
    }

    /** Taps the options menu item, then entry `choice` of the list dialog it shows. */
    public static void choose(Activity activity, int menuId, int choice) {
        shadowOf(activity).clickMenuItem(menuId);
        // Clicks by item index in the latest dialog, which must be the list dialog the menu item
        // opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
    }

    /** Taps a button of the dialog shown last. */
    public static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posted, so its effects are visible when tap returns.
        ShadowLooper.idleMainLooper();
    }

    /** Turns the open date picker's wheels to the day of the date, in the picker's calendar, and taps OK. */
    public static void pick(Date date) {
        // For an Umm al-Qura picker, the date is converted to Hijri fields before the wheels are
        // turned.
        boolean hijri = picker().getDate().getType() == CalendarTypes.UmmAlquraCalendar;
        ChronoLocalDate shown = hijri ? HijrahDate.from(localDay(date)) : localDay(date);
        pick(shown.get(YEAR), shown.get(MONTH_OF_YEAR), shown.get(DAY_OF_MONTH));
    }

    /** Turns the open date picker's wheels to year, month (1-based) and day, and taps OK. */
    public static void pick(int year, int month, int day) {
        // Picker child 2 is the year wheel, 1 the month wheel and 0 the day wheel; month and day
        // are set as value minus one.
        WheelView years = (WheelView) picker().getChildAt(2);
        // Assumes consecutive ascending year labels: if item 5 shows 1446, year 1447 goes to item
        // 5 + (1447 - 1446) = 6.
        years.setCurrentItem(year - Integer.parseInt(current(years)) + years.getCurrentItem());
        ((WheelView) picker().getChildAt(1)).setCurrentItem(month - 1);
        ((WheelView) picker().getChildAt(0)).setCurrentItem(day - 1);
        tap(AlertDialog.BUTTON_POSITIVE);
    }

    private static DatePickerView picker() {
        // The picker is the first child of the dialog's custom-view container.
        return (DatePickerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** The text a wheel shows as its current item. */
    public static String current(WheelView wheel) {
        // Child 2 of the wheel is read as its current item; an item is either a TextView itself or
        // a layout holding tvWheelItem.
        View item = wheel.getChildAt(2);
        // trim drops any padding spaces around the label.
        return ((TextView) (item instanceof TextView ? item : item.findViewById(R.id.tvWheelItem))).getText().toString().trim();
    }
}
