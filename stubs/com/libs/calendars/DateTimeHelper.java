// Stand-in for the com.libs.calendars library: only the members this app calls.
package com.libs.calendars;

import android.content.Context;

public class DateTimeHelper {

    /** The twelve Hijri month names from the library's own resources. */
    public static String[] getHijriMonthsName(Context context) {
        return context.getResources().getStringArray(sa.com.syroza.calendars.R.array.HijriMonths);
    }
}
