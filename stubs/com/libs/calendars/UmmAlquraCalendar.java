// Stand-in for the com.libs.calendars library: only the members this app calls.
package com.libs.calendars;

import android.content.Context;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;

public class UmmAlquraCalendar extends CalendarBase {

    public UmmAlquraCalendar(Context context, Date date) {
        super(context);
        this.date = convertFromJavaDateToCalendar(date);
    }

    UmmAlquraCalendar(Context context, CalendarInfo info) {
        super(context);
        this.date = fromLocalDate(toLocalDate(info));
    }

    /** Today. */
    public static UmmAlquraCalendar getInstance(Context context) {
        return new UmmAlquraCalendar(context, new Date());
    }

    @Override
    protected CalendarInfo fromLocalDate(LocalDate localDate) {
        HijrahDate hijrah = HijrahDate.from(localDate);
        return new CalendarInfo(hijrah.get(ChronoField.YEAR), hijrah.get(ChronoField.MONTH_OF_YEAR),
                hijrah.get(ChronoField.DAY_OF_MONTH), CalendarTypes.UmmAlquraCalendar);
    }
}
