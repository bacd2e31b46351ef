/*
 * Converts dates to and from strings and formats them for display in the Umm Al-Qura or the
 * Gregorian calendar. The calendar is chosen on each call from the "pref_app_date" setting, where
 * 1 (the default) means Umm Al-Qura. Display strings take the form "day / month / year". The month
 * is shown either as a name, taken from the Hijri month list or the month_name array, or as a
 * number. One entry point accepts a Date whose fields already hold a Hijri date and converts it to
 * a real date before formatting.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.content.Context;

import com.libs.calendars.CalendarInfo;
import com.libs.calendars.CalendarTypes;
import com.libs.calendars.DateTimeHelper;
import com.libs.calendars.GregorianCalendar;
import com.libs.calendars.UmmAlquraCalendar;
import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import sa.gov.brivetra.eservices.vaccination.R;

public class DateUtil {

    /**
     * Locale.US keeps the formatting independent of the default locale, which the app may set to
     * Arabic. A ParseException yields an empty string.
     */
    public static String getDateAsString(Date date, String format) {
        String returnValue = "";
        try {
            returnValue = CommonHelper.getDateAsString(date, format, java.util.Locale.US);
        } catch (ParseException e) {
        }
        return returnValue;
    }

    /**
     * Returns null when parsing throws ParseException.
     */
    public static Date getDateFromString(String date, String format) {
        Date returnValue = null;
        try {
            returnValue = CommonHelper.getDate(date, format);
        } catch (ParseException e) {
        }
        return returnValue;
    }

    public static String getUmmAlquraCurrentYear(Context context) {
        UmmAlquraCalendar calendar = UmmAlquraCalendar.getInstance(context);
        return String.valueOf(calendar.getDate().getYear());
    }

    private static String getUmmAlquraDate(Context context, Date date, boolean showMonthName) {
        UmmAlquraCalendar calendar = new UmmAlquraCalendar(context, date);
        String day = String.valueOf(calendar.getDate().getDay());
        String monthString;
        if (showMonthName)
        {
            // Months are 1-based but the array is 0-based; for example, month 9 reads index 8.
            monthString = DateTimeHelper.getHijriMonthsName(context)[calendar.getDate().getMonth() - 1];
        }
        else
        {
            monthString = String.valueOf(calendar.getDate().getMonth());
        }
        String year = String.valueOf(calendar.getDate().getYear());
        return day + " / " + monthString + " / " + year;
    }

    private static String getGregorianDate(Context context, Date date, boolean showMonthName) {
        GregorianCalendar calendar = new GregorianCalendar(context, date);
        String day = String.valueOf(calendar.getDate().getDay());
        String monthString = String.valueOf(calendar.getDate().getMonth());
        String year = String.valueOf(calendar.getDate().getYear());
        String[] monthsArray = context.getResources().getStringArray(
                R.array.month_name);
        if (showMonthName)
        {
            monthString = monthsArray[calendar.getDate().getMonth() - 1];
        }
        else
        {
            monthString = String.valueOf(calendar.getDate().getMonth());
        }
        return day + " / " + monthString + " / " + year;
    }

    public static String getDateForDisplay(Context context, Date date, boolean showMonthName) {
        // A non-numeric stored value makes Integer.valueOf throw NumberFormatException. Any value
        // other than 1, such as "2", selects Gregorian.
        int calendarType = Integer.valueOf(Settings.getValue(context,
                "pref_app_date", "1"));
        if (calendarType == 1) {
            return getUmmAlquraDate(context, date, showMonthName);
        } else {
            return getGregorianDate(context, date, showMonthName);
        }
    }

    public static String getDateForDisplayByUmmAlquraDateInput(Context context, Date date, boolean showMonthName) {
        int calendarType = Integer.valueOf(Settings.getValue(context,
                "pref_app_date", "1"));

        // The fields of the given date hold an Umm Al-Qura date; convert it to a real date first
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is zero-based, hence the +1. For example, fields year 1445, MONTH 8 and
        // day 15 become the Umm Al-Qura date 15/9/1445.
        UmmAlquraCalendar UAlquraCalendar = (UmmAlquraCalendar) UmmAlquraCalendar.getInstance(context, new CalendarInfo(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), CalendarTypes.UmmAlquraCalendar));
        // The Hijri date is converted to Gregorian and then to a Date, so the formatters below can
        // treat it as an ordinary date.
        Date dateConverted = UAlquraCalendar.convertFromCalendarToJavaDate(UAlquraCalendar.convertFromThisToGregorianCalendar());

        if (calendarType == 1) {
            return getUmmAlquraDate(context, dateConverted, showMonthName);
        } else {
            return getGregorianDate(context, dateConverted, showMonthName);
        }
    }

    public static String getDateForDisplay(Context context, Date date) {
        // This overload always shows month names.
        return DateUtil.getDateForDisplay(context, date, true);
    }

    /**
     * month is 1-based; 0 or a value past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(Context context, int month) {
        int calendarType = Integer.valueOf(Settings.getValue(context,
                "pref_app_date", "1"));
        if (calendarType == 1) {
            return getHijriMonthName(context, month);
        } else {
            return getGregorianMonthName(context, month);
        }
    }

    public static String getHijriMonthName(Context context, int month) {
        String[] monthsArray = DateTimeHelper.getHijriMonthsName(context);
        return monthsArray[month - 1];
    }

    public static String getGregorianMonthName(Context context, int month) {
        String[] monthsArray = context.getResources().getStringArray(
                R.array.month_name);
        return monthsArray[month - 1];
    }
}
