/*
 * Checks that DateUtil.getDateForDisplay writes a day as day / month / year, with the month named
 * by default or numbered when the flag is false, first in the Hijri calendar and, after the date
 * preference changes, in the Gregorian one.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;

import sa.gov.brivetra.eservices.vaccination.ChildFixture;

public class DateUtilTest extends ChildFixture {

    @Test
    public void datesShowAsDayMonthYearInTheCalendarChosen() {
        // A time 23 hours into the day checks that only the calendar day counts, not the hour.
        Date lateThatDay = new Date(day(LocalDate.of(2024, 3, 11)).getTime() + 23 * 3600000L);
        assertEquals("1 / Ramadan / 1445", DateUtil.getDateForDisplay(context, lateThatDay));
        assertEquals("1 / 9 / 1445", DateUtil.getDateForDisplay(context, lateThatDay, false));
        Settings.setValue(context, "pref_app_date", "2");
        assertEquals("11 / March / 2024", DateUtil.getDateForDisplay(context, lateThatDay));
        assertEquals("11 / 3 / 2024", DateUtil.getDateForDisplay(context, lateThatDay, false));
    }
}
