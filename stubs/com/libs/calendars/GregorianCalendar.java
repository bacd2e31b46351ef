// Stand-in for the com.libs.calendars library: only the members this app calls.
package com.libs.calendars;

import android.content.Context;

import java.time.LocalDate;
import java.util.Date;

public class GregorianCalendar extends CalendarBase {

    public GregorianCalendar(Context context, Date date) {
        super(context);
        this.date = convertFromJavaDateToCalendar(date);
    }

    GregorianCalendar(Context context, CalendarInfo info) {
        super(context);
        this.date = fromLocalDate(toLocalDate(info));
    }

    /** Today. */
    public static GregorianCalendar getInstance(Context context) {
        return new GregorianCalendar(context, new Date());
    }

    @Override
    protected CalendarInfo fromLocalDate(LocalDate localDate) {
        return new CalendarInfo(localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth(),
                CalendarTypes.GergoCalendar);
    }
}
