/*
 * Converts between Date values and the app's text forms: ISO-8601 UTC timestamps, dd/MM/yyyy
 * display dates and HH:mm times, and builds relative strings such as "2h 5min" or "3 days ago".
 * The formatters are static and shared, and each method sets a formatter's time zone itself just
 * before using it rather than relying on the zone a previous call left. Parsing strips fractional
 * seconds and cuts overlong input before handing the text to SimpleDateFormat, which throws
 * ParseException when the start of the text does not match. Other helpers compare dates, shift the
 * clock by minutes or days, and turn second counts into day, hour and minute text.
 */
package com.telsario.tct.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtility
{
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * 20 is the length of a string in ISO_FORMAT, e.g. "2015-03-04T10:20:30Z". Fractional seconds
     * are dropped, then longer input is cut to this length before parsing.
     */
    private static int dateLength = 20;

    /**
     * Captured once when the class loads, so a later change of the device zone is not seen by
     * methods that use this field.
     */
    private static TimeZone CURRENT_TIMEZONE = TimeZone.getDefault();
    private static TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static SimpleDateFormat dateDisplayFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat timeDisplayFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat timeDateDisplayFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
    private final static SimpleDateFormat isoFormat = new SimpleDateFormat(ISO_FORMAT);

    /**
     * Compares year and day-of-year in the default zone, so 23:30 and 00:30 on consecutive local
     * days count as different days even though they are an hour apart.
     */
    public static boolean datesAreSameDay(Date date1, Date date2)
    {
        Date localDate1 = (Date) date1.clone();
        Date localDate2 = (Date) date2.clone();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeZone(TimeZone.getDefault());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getDefault());
        calendar1.setTime(localDate1);
        calendar2.setTime(localDate2);

        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * True when the two instants are under seven days apart in either order, regardless of
     * calendar week boundaries; the limit of 604,800,000 ms fits in an int.
     */
    public static boolean datesAreSameWeek(Date date1, Date date2)
    {
        long diff = date1.getTime() - date2.getTime(); //result in millis

        if (diff < 0)
            diff = diff * -1;

        if (diff < 1000 * 60 * 60 * 24 * 7)
            return true;

        return false;
    }

    public static String getDayDifferenceDisplayString(Date departureTime)
    {
        Date nowDate = getCurrentDateUtc();

        // Whole days elapsed, truncated toward zero, e.g. 36 hours gives 1.
        long daysAgo = (nowDate.getTime() - departureTime.getTime()) / 86400000L;

        // Both 0 and 1 produce "1 day ago".
        if (daysAgo == 0 || daysAgo == 1 )
        {
            return (1 + " day ago");
        }
        else
        {
            return (daysAgo + " days ago");
        }
    }

    public static String getTimeDifferenceDisplayString(Date departureTime)
    {
        Calendar now = Calendar.getInstance();

        Date nowDate = getCurrentDateUtc();

        Date localDepartureTime = (Date) departureTime.clone();
        Date localCurrentTime = (Date) nowDate.clone();
        // Minutes until departure, truncated toward zero: 125 minutes ahead gives hours 2 and the
        // text "2h 5min ", while a departure in the past or under a minute away gives "now".
        long minuteUntilDeparture = ((localDepartureTime.getTime() - localCurrentTime.getTime()) / 1000L) / 60L;

        long hoursUntilDeparture = minuteUntilDeparture / 60;

        if (minuteUntilDeparture > 0 || hoursUntilDeparture > 0 )
        {
            String output = "";
            if (hoursUntilDeparture > 0)
                output += hoursUntilDeparture + "h ";

            // The minute part is added whenever the total is positive, so exactly 120 minutes
            // prints "2h 0min ".
            if (minuteUntilDeparture > 0)
                output += (minuteUntilDeparture % 60) + "min ";

            return output;
        }
        else
        {
            return "now";
        }
    }

    public static String getTimeDifferenceDisplayStringAgo(Date departureTime)
    {
        Calendar now = Calendar.getInstance();

        Date nowDate = getCurrentDateUtc();

        Date localDepartureTime = (Date) departureTime.clone();
        Date localCurrentTime = (Date) nowDate.clone();
        // Same arithmetic as getTimeDifferenceDisplayString with the operands swapped, so a
        // departure 90 minutes ago gives "1h 30min ago".
        long minuteUntilDeparture = ((localCurrentTime.getTime() - localDepartureTime.getTime()) / 1000L) / 60L;

        long hoursUntilDeparture = minuteUntilDeparture / 60;

        if (minuteUntilDeparture > 0 || hoursUntilDeparture > 0 )
        {
            String output = "";
            if (hoursUntilDeparture > 0)
                output += hoursUntilDeparture + "h ";

            if (minuteUntilDeparture > 0)
                output += (minuteUntilDeparture % 60) + "min ";

            return output + "ago";
        }
        else
        {
            return "now";
        }
    }

    public static int getDayFromUtcDate(String date)
    {
        // Reads fixed positions of an ISO string: "2015-03-04T10:20:30Z" gives year 2015, month 3
        // and day 4; shorter input throws StringIndexOutOfBoundsException.
        return Integer.parseInt(date.substring(8,10));
    }

    public static int getMonthFromUtcDate(String date)
    {
        return Integer.parseInt(date.substring(5,7));
    }

    public static int getYearFromUtcDate(String date)
    {
        return Integer.parseInt(date.substring(0,4));
    }

    public static int getDayFromDisplayDate(String date)
    {
        // Reads fixed positions of dd/MM/yyyy: "04/03/2015" gives day 4, month 3 and year 2015, so
        // leading zeros are required.
        return Integer.parseInt(date.substring(0,2));
    }

    public static int getMonthFromDisplayDate(String date)
    {
        return Integer.parseInt(date.substring(3,5));
    }

    public static int getYearFromDisplayDate(String date)
    {
        return Integer.parseInt(date.substring(6,10));
    }

    /**
     * Parses and formats in UTC, so the result is the UTC calendar day: "2015-03-04T23:30:00Z"
     * gives "04/03/2015" in any device zone.
     */
    public static String toDisplayDate(String date) throws Exception
    {
        Date d = isoFormatStringToUtcDate(date);
        dateDisplayFormat.setTimeZone(UTC);
        return dateDisplayFormat.format(d);
    }

    public static String toDisplayDate(int year, int month, int day)
    {
        // month is zero-based, as in Calendar, so (2015, 2, 4) gives "04/03/2015".
        String monthOfYear = (month + 1) + "";
        if (monthOfYear.length() == 1)
            monthOfYear = "0" + monthOfYear;

        String dayOfMonth = day + "";
        if (dayOfMonth.length() == 1)
            dayOfMonth = "0" + dayOfMonth;

        return (dayOfMonth + "/" + monthOfYear + "/" + year);
    }

    public static Date isoFormatStringToLocalDate(String isoString) throws Exception
    {
        if (isoString == null)
            return null;

        // Removes the first dot and the digits after it, e.g. ".123" in
        // "2015-03-04T10:20:30.123Z", because the pattern has no fractional seconds; anything past
        // 20 characters is then cut off.
        String _date = isoString.replaceFirst("\\.\\d+", "");

        if (_date.length() > dateLength)
            _date = _date.substring(0, dateLength);

        // Parses in UTC just like isoFormatStringToUtcDate, so both return the same instant; this
        // version differs only in leaving isoFormat set to the device zone afterwards.
        isoFormat.setTimeZone(UTC);
        Date date = isoFormat.parse(_date);
        isoFormat.setTimeZone(CURRENT_TIMEZONE);

        return date;
    }

    public static Date isoFormatStringToUtcDate(String isoString) throws Exception
    {
        if (isoString == null)
            return null;

        String _date = isoString.replaceFirst("\\.\\d+", "");

        if (_date.length() > dateLength)
            _date = _date.substring(0, dateLength);

        isoFormat.setTimeZone(UTC);
        return isoFormat.parse(_date);
    }

    public static Date displayStringToDate(String displayString) throws Exception
    {
        if (displayString == null)
            return null;

        String _date = displayString;

        // Display dates are 10 characters long, so this cut can leave extra text; parse reads only
        // from the start and ignores what follows a complete match.
        if (displayString.length() > dateLength)
            _date = displayString.substring(0, dateLength);

        // The result is midnight of the given day in the device zone.
        dateDisplayFormat.setTimeZone(CURRENT_TIMEZONE);
        return dateDisplayFormat.parse(_date);
    }

    public static String isoFormatUtcStringToDisplayDateString(String isoDate) throws Exception
    {
        // Returns only the local clock time: in a UTC+2 zone "2015-03-04T10:20:30Z" gives "12:20".
        return dateToTimeString(isoFormatStringToLocalDate(isoDate));
    }

    public static String displayStringToDateString(String displayString) throws Exception
    {
        if (displayString == null)
            return null;

        String _date = displayString;

        if (displayString.length() > dateLength)
            _date = displayString.substring(0, dateLength);

        // Read as UTC midnight, so "04/03/2015" becomes "2015-03-04T00:00:00Z" whatever the device
        // zone.
        dateDisplayFormat.setTimeZone(UTC);
        Date date = dateDisplayFormat.parse(_date);


        return dateToIsoFormatUtcDate(date);
    }

    public static String displayStringToIsoUtcDateString(String displayString) throws Exception
    {
        if (displayString == null)
            return null;

        String _date = displayString;

        if (displayString.length() > dateLength)
            _date = displayString.substring(0, dateLength);

        // Read as local midnight, so in a UTC+2 zone "04/03/2015" becomes "2015-03-03T22:00:00Z",
        // unlike displayStringToDateString, which reads it as UTC.
        dateDisplayFormat.setTimeZone(CURRENT_TIMEZONE);
        Date date = dateDisplayFormat.parse(_date);
        dateDisplayFormat.setTimeZone(UTC);


        return dateToIsoFormatUtcDate(date);
    }

    public static Date getCurrentDate()
    {
        Calendar calender = Calendar.getInstance();
        calender.setTimeZone(CURRENT_TIMEZONE);
        return calender.getTime();
    }

    /**
     * A Calendar's zone does not change getTime, so this and getCurrentDate both return the
     * current instant; the zone matters only to code that later formats it.
     */
    public static Date getCurrentDateUtc()
    {
        Calendar calender = Calendar.getInstance();
        calender.setTimeZone(UTC);
        return calender.getTime();
    }

    public static Date getNextWeeksDate()
    {
        Calendar calender = Calendar.getInstance();
        // One calendar week from now; setting the zone after the add does not move the instant.
        calender.add(Calendar.WEEK_OF_YEAR, 1);
        calender.setTimeZone(CURRENT_TIMEZONE);
        return calender.getTime();
    }

    public static String dateToLocalDisplayString(Date date)
    {
        if (date == null)
            return null;

        dateDisplayFormat.setTimeZone(CURRENT_TIMEZONE);

        return dateDisplayFormat.format(date);
    }

    public static String dateToIsoFormatUtcDate(Date date)
    {
        if (date == null)
            return null;

        isoFormat.setTimeZone(UTC);

        return isoFormat.format(date);
    }

    public static String dateToTimeDateString(Date date)
    {
        timeDateDisplayFormat.setTimeZone(CURRENT_TIMEZONE);
        return timeDateDisplayFormat.format(date);
    }

    public static String dateToTimeString(Date date)
    {
        if (date == null)
            return null;

        timeDisplayFormat.setTimeZone(CURRENT_TIMEZONE);
        return timeDisplayFormat.format(date);
    }

    public static String convertMinutesToTimeString(int minutes)
    {
    	// Works through seconds, so 61 minutes gives "1h 1min".
    	return convertSecondsToTimeString(minutes * 60);
    }

    public static String convertSecondsToTimeString(int seconds)
    {
        String output = "";

        // A negative value gets a "- " prefix and is then formatted as positive, e.g. -3700 gives
        // "- 1h 1min".
        if (seconds < 0)
        {
            output += "- ";
            seconds = -seconds;
        }

        // Units are taken largest first, e.g. 90061 gives "1d 1h 1min"; leftover seconds are
        // dropped, so under 60 gives an empty string, and exactly 3600 gives "1h " with a trailing
        // space.
        if (seconds >= 86400)
        {
            output += seconds / 86400 + "d ";
            seconds = seconds % 86400;
        }

        if (seconds >= 3600)
        {
            output += seconds / 3600 + "h ";
            seconds = seconds % 3600;
        }

        if (seconds >= 60)
        {
            output += seconds / 60 + "min";
        }

        return output;
    }

    /**
     * Splits the offset into hours and remaining minutes, both truncated toward zero: 135 adds 2h
     * and 15min and -75 subtracts 1h and 15min; the result is HH:mm in the default zone.
     */
    public static String currentTimeOffsetBy(int minuteOffset)
    {
        Calendar calenderCurrentDate = Calendar.getInstance();

        Calendar calenderNewDate = (Calendar) calenderCurrentDate.clone();
        calenderCurrentDate.setTimeZone(CURRENT_TIMEZONE);
        calenderNewDate.setTimeZone(CURRENT_TIMEZONE);

        calenderNewDate.add(Calendar.HOUR_OF_DAY, (minuteOffset / 60));
        calenderNewDate.add(Calendar.MINUTE, (minuteOffset % 60));

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        return "" + formatter.format(calenderNewDate.getTime());

    }

    public static String currentTimeUtcOffsetBy(int minuteOffset)
    {
        Calendar calenderCurrentDate = Calendar.getInstance();

        Calendar calenderNewDate = (Calendar) calenderCurrentDate.clone();
        calenderCurrentDate.setTimeZone(UTC);
        calenderNewDate.setTimeZone(UTC);

        // Same split as currentTimeOffsetBy, but returned as an ISO UTC timestamp.
        calenderNewDate.add(Calendar.HOUR_OF_DAY, (minuteOffset / 60));
        calenderNewDate.add(Calendar.MINUTE, (minuteOffset % 60));

        return DateUtility.dateToIsoFormatUtcDate(calenderNewDate.getTime());
    }

    /**
     * Today's date at the given time in the default zone; the millisecond field is not set, so it
     * keeps the current time's value.
     */
    public static Date createDate(int hours, int minutes, int seconds)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    public static Date getNextDay(Date date)
    {
        // Adding to DAY_OF_MONTH rolls over into the next month or year, e.g. 31/12/2015 becomes
        // 01/01/2016.
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.add(Calendar.DAY_OF_MONTH, 1);
        return calender.getTime();
    }

    public static int differenceInMinutes(Date earlier, Date later)
    {
        if (earlier == null || later == null)
            return 0;

        // Each instant is truncated to whole minutes before subtracting, so 10:00:59 to 10:01:00
        // counts as 1 minute while 10:01:00 to 10:01:59 counts as 0; a null argument gives 0.
        return (int)((later.getTime()/60000) - (earlier.getTime()/60000));
    }
}
