// Stand-in for the com.libs.calendars library: only the members this app calls.
// Conversions go through java.time (HijrahChronology is the Umm al-Qura calendar).
package com.libs.calendars;

import android.content.Context;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.util.Date;

public abstract class CalendarBase {

    protected final Context context;
    protected CalendarInfo date;

    protected CalendarBase(Context context) {
        this.context = context;
    }

    /** The calendar of the info's type, set to that date. */
    public static CalendarBase getInstance(Context context, CalendarInfo info) {
        if (info.getType() == CalendarTypes.UmmAlquraCalendar) {
            return new UmmAlquraCalendar(context, info);
        }
        return new GregorianCalendar(context, info);
    }

    /** The day given by a LocalDate, in this calendar. */
    protected abstract CalendarInfo fromLocalDate(LocalDate localDate);

    public CalendarInfo getDate() {
        return date;
    }

    public CalendarInfo convertFromJavaDateToCalendar(Date javaDate) {
        return fromLocalDate(toLocalDate(javaDate));
    }

    public CalendarInfo convertFromGregorianCalendarToThis(CalendarInfo gregorian) {
        return fromLocalDate(toLocalDate(gregorian));
    }

    public CalendarInfo convertFromThisToGregorianCalendar() {
        LocalDate localDate = toLocalDate(date);
        return new CalendarInfo(localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth(),
                CalendarTypes.GergoCalendar);
    }

    public CalendarInfo convertFromInputToThis(CalendarBase input) {
        return fromLocalDate(toLocalDate(input.getDate()));
    }

    /** Local midnight of the info's day, read in the info's own calendar. */
    public Date convertFromCalendarToJavaDate(CalendarInfo info) {
        return Date.from(toLocalDate(info).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static LocalDate toLocalDate(Date javaDate) {
        return javaDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static LocalDate toLocalDate(CalendarInfo info) {
        if (info.getType() == CalendarTypes.UmmAlquraCalendar) {
            return LocalDate.from(HijrahDate.of(info.getYear(), info.getMonth(), info.getDay()));
        }
        return LocalDate.of(info.getYear(), info.getMonth(), info.getDay());
    }
}
