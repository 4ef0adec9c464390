/*
 * Checks DateUtility's conversions between dd/MM/yyyy display dates, ISO UTC strings and Date
 * values, plus its same-week test and its duration texts.
 */
package com.telsario.tct.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateUtilityTest
{
    @Test
    public void displayAndIsoFormatsRoundTrip() throws Exception
    {
        // The month argument is zero-based: 2 gives March.
        assertEquals("04/03/2015", DateUtility.toDisplayDate(2015, 2, 4));
        assertEquals("2015-03-04T00:00:00Z", DateUtility.displayStringToDateString("04/03/2015"));
        assertEquals("04/03/2015", DateUtility.toDisplayDate("2015-03-04T10:20:30Z"));
        // Fractional seconds, even seven digits of them, make no difference: the local parse of
        // the longer string equals the UTC parse of the plain one.
        assertEquals(DateUtility.isoFormatStringToUtcDate("2015-03-04T10:20:30Z"), DateUtility.isoFormatStringToLocalDate("2015-03-04T10:20:30.1234567Z"));
        // A string with milliseconds parses too, and 23:20 UTC is still expected to show as
        // 04/03/2015.
        assertEquals("04/03/2015", DateUtility.toDisplayDate("2015-03-04T23:20:30.123Z"));
        assertEquals(3, DateUtility.getMonthFromUtcDate("2015-03-04T00:00:00Z"));
        assertEquals(4, DateUtility.getDayFromDisplayDate("04/03/2015"));
    }

    @Test
    public void weekIsSevenDaysEitherWayAndDurationsDropSeconds()
    {
        Date now = new Date(1_000_000_000_000L);
        long day = 86_400_000L;
        // Six days back counts as the same week and seven days ahead does not, with 86,400,000 ms
        // to a day.
        assertTrue(DateUtility.datesAreSameWeek(now, new Date(now.getTime() - 6 * day)));
        assertFalse(DateUtility.datesAreSameWeek(new Date(now.getTime() + 7 * day), now));
        // 90061 s is 86400 + 3600 + 60 + 1, so one day, one hour and one minute, with the spare
        // second dropped; negative values get a "- " prefix.
        assertEquals("1d 1h 1min", DateUtility.convertSecondsToTimeString(90061));
        assertEquals("- 1h 1min", DateUtility.convertSecondsToTimeString(-3661));
        assertEquals("- 5min", DateUtility.convertMinutesToTimeString(-5));
        // A one-second gap that crosses a minute boundary is expected to count as 1 minute.
        assertEquals(1, DateUtility.differenceInMinutes(new Date(59_000), new Date(60_000)));
    }
}
