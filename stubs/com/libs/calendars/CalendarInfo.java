// Stand-in for the com.libs.calendars library: only the members this app calls.
package com.libs.calendars;

/** A day in one calendar; month is 1-based. */
public class CalendarInfo {

    private final int year;
    private final int month;
    private final int day;
    private final CalendarTypes type;

    public CalendarInfo(int year, int month, int day, CalendarTypes type) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.type = type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public CalendarTypes getType() {
        return type;
    }
}
