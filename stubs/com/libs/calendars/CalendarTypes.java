// Stand-in for the com.libs.calendars library: only the members this app calls.
package com.libs.calendars;

public enum CalendarTypes {
    UmmAlquraCalendar,
    GergoCalendar
}
