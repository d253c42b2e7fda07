/*
 * Converts between time messages, calendars, strings and durations. A time message stores epoch
 * seconds in field 1 and a zone offset in minutes in field 2; getTimestampMillis and
 * getOffsetMillis read these, and getGmtCalendar adds the two and reads the result in GMT so the
 * calendar fields show the message's own wall-clock time. Formatting uses patterns from
 * StringTable, and the 12-hour choice is cached from string 805 until refreshClockFormat runs.
 * parseDate and parseTime read the compact yyyyMMdd and HHmm forms that formatDate(Calendar) and
 * formatHourMinute produce.
 */
package app.ui4;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.model.StringTable;
import app.tags.ProtoMessage;
import html.TextUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Static utilities for formatting date/time. */
public class TimeFormat {

    private TimeFormat() {}

    /**
     * Set once when the class loads; a later change to string 805 takes effect only after
     * refreshClockFormat.
     */
    private static boolean use12HourClock = StringTable.getString(805).equals("12");

    public static ProtoMessage toTimeMessage(Date date) {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.pairDescriptor);
        // Stores whole seconds, dividing milliseconds and dropping the remainder; field 2, the
        // zone offset, is left unset.
        message.setLong(1, date.getTime() / 1000);
        return message;
    }

    /**
     * Formats a duration. Parameter should be in seconds; values below 60 count as 60.
     */
    public static String formatDuration(int duration) {
        int seconds;
        if (duration < 60) {
            seconds = 60;
        } else {
            seconds = duration;
        }
        // Seconds below a minute are dropped: 90061 gives 1 day, 3661 / 3600 = 1 hour and 61 / 60
        // = 1 minute, losing the last second. Any input under 60, negatives included, shows as one
        // minute.
        int days = seconds / 86400;
        int hours = (seconds % 86400) / 3600;
        int minutes = ((seconds % 3600) % 3600) / 60;

        // The largest nonzero unit picks the pattern: string 167 takes days, hours and minutes,
        // 168 hours and minutes, 169 minutes only.
        if (days > 0) {
            String args[] = new String[3];
            args[0] = Integer.toString(days);
            args[1] = Integer.toString(hours);
            args[2] = Integer.toString(minutes);
            return TextUtil.format(StringTable.getString(167), args);
        } else if (hours > 0) {
            return TextUtil.format(StringTable.getString(168), Integer.toString(hours), Integer.toString(minutes));
        } else {
            return TextUtil.format(StringTable.getString(169), Integer.toString(minutes));
        }
    }

    public static String formatDuration(long milliseconds) {
        return formatDuration((int) (milliseconds / 1000));
    }

    public static String formatTime(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The pattern is chosen from the 24-hour value before it is reduced, string 806 from noon
        // on and 804 before; it receives the hour and the padded minute.
        String amPm = hour >= 12
                ? StringTable.getString(806)
                : StringTable.getString(804);

        if (use12HourClock) {
            // Maps 0 to 12 and 13 to 1, so 00:05 shows hour 12 and 13:07 shows hour 1 with minute
            // 07.
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
        }

        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        return TextUtil.format(amPm, Integer.toString(hour), minuteStr);
    }

    public static Date parseDate(String date, Date presetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(presetDate);

        date = date.trim();

        Date parsedDate = null;
        // Only eight characters are accepted; a leading sign is rejected because Integer.parseInt
        // would accept it. Fields other than year, month and day keep the values from presetDate.
        if (date.length() == 8 && date.charAt(0) != '-' && date.charAt(0) != '+') {
            try {
                int year = Integer.parseInt(date.substring(0, 4));
                // Calendar months count from zero, so 01 becomes 0. The default calendar is
                // lenient, so an out-of-range month or day rolls over instead of failing.
                int month = Integer.parseInt(date.substring(4, 6)) - 1;
                int day = Integer.parseInt(date.substring(6, 8));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                parsedDate = calendar.getTime();

            } catch (NumberFormatException nfe) {
            } catch (IllegalArgumentException iae) {
            }
        }
        // Null when the length, a sign or a non-digit rules the string out.
        return parsedDate;
    }

    /** Re-reads the clock format setting. */
    public static void refreshClockFormat() {
        use12HourClock = StringTable.getString(805).equals("12");
    }

    /**
     * Compares against the current clock time and the device's current zone offset.
     */
    public static boolean isDayChanged(ProtoMessage message) {
        int nowZone = getTimeZoneOffset();
        long now = AppContext.getInstance().getClock().now();
        return isDayChanged(message, now, nowZone);
    }

    protected static boolean isDayChanged(ProtoMessage message, long now, int nowZone) {
        int messageZone = getOffsetMillis(message);

        // A different offset counts as a day change without comparing dates.
        if (messageZone != nowZone) return true;

        // Both times are shifted by the zone offset and read in GMT,
        // so the calendar fields give the local date in that zone.

        // local date of now
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Example: now at 23:30 GMT with an offset of +60 minutes becomes 00:30 of the following
        // day, and that date is the one compared.
        calendar.setTime(new Date(now+nowZone));

        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        int month1 = calendar.get(Calendar.MONTH);
        int year1 = calendar.get(Calendar.YEAR);

        // local date of the message
        long messageTime = getTimestampMillis(message);
        calendar.setTime(new Date(messageTime + messageZone));

        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
        int month2 = calendar.get(Calendar.MONTH);
        int year2 = calendar.get(Calendar.YEAR);

        return (day2 != day1 || month2 != month1 || year2 != year1);
    }

    public static int getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int millis = ((calendar.get(Calendar.HOUR_OF_DAY) * 3600
                       + calendar.get(Calendar.MINUTE) * 60
                       + calendar.get(Calendar.SECOND)) * 1000
                       + calendar.get(Calendar.MILLISECOND));
        // Passing era 1 with today's local date and time of day gives the offset including any
        // daylight saving in effect now; 14:30:05.250 gives millis 52205250.
        return timeZone.getOffset(1/*GregorianCalendar.AD*/, year, month, day, dayOfWeek, millis);
    }

    private static String padTwo(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    public static String formatTime(ProtoMessage message) {
        // Empty when there is no message or no seconds field.
        if (message == null || !message.has(1)) {
            return "";
        }

        Calendar calendar = getGmtCalendar(message);
        return formatTime(calendar);
    }

    public static String formatHourMinute(Calendar calendar) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Twenty-four-hour HHmm with both parts padded, so 9:05 gives 0905, the form parseTime
        // reads.
        return padTwo(hours) + padTwo(minutes);
    }

    public static Date parseTime(String time, Date presetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(presetDate);

        time = time.trim();

        Date parsedTime = null;
        // Requires exactly four characters, hours first; seconds and milliseconds keep
        // presetDate's values, and out-of-range values roll over under the lenient calendar.
        if (time.length() == 4 && time.charAt(0) != '-' && time.charAt(0) != '+') {
            try {
                int hours = Integer.parseInt(time.substring(0, 2));
                int minutes = Integer.parseInt(time.substring(2, 4));
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, minutes);
                parsedTime = calendar.getTime();

            } catch (NumberFormatException nfe) {
            } catch (IllegalArgumentException iae) {
            }
        }
        // Null when the string has the wrong length, a sign or non-digits.
        return parsedTime;
    }

    public static String formatDate(ProtoMessage message) {
        if (message == null || !message.has(1)) {
            return "";
        }

        Calendar calendar = getGmtCalendar(message);
        // Month and day only, through pattern 131; the Calendar overload gives yyyyMMdd instead.
        return formatMonthDay(calendar);
    }

    public static String formatDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The year is not padded, so only four-digit years give the eight characters parseDate
        // accepts.
        return year + padTwo(month) + padTwo(day);
    }

    /** A time message holds a time when its seconds field, field 1, is set. */
    public static boolean hasValue(ProtoMessage message) {
        return message.has(1);
    }

    public static long getTimestampMillis(ProtoMessage message) {
        // Converts field 1 from seconds to milliseconds in long arithmetic.
        return ((long) message.getLong(1)) * 1000;
    }

    public static String formatMonthDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return TextUtil.format(StringTable.getString(131), Integer.toString(month), Integer.toString(day));
    }

    public static Date getLocalDate(ProtoMessage message) {
        long dateRawTime = getTimestampMillis(message);
        int offsetMillis = getOffsetMillis(message);
        // Shifts by the message offset minus the device offset, so the returned Date shown in the
        // device zone reads as the message's wall-clock time; offsets of +120 and +60 minutes add
        // 3600000 ms.
        int totalOffsetMillis = offsetMillis - getTimeZoneOffset();
        return new Date(dateRawTime + totalOffsetMillis);
    }

    private static Calendar getGmtCalendar(ProtoMessage message) {
        long dateRawTime = getTimestampMillis(message);
        int offsetMillis = getOffsetMillis(message);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Adding the offset and reading in GMT makes HOUR_OF_DAY and the date fields equal the
        // message's local time.
        calendar.setTime(new Date(dateRawTime + offsetMillis));
        return calendar;
    }

    private static int getOffsetMillis(ProtoMessage message) {
        // Field 2 holds minutes; -300 becomes -18000000 ms.
        return message.getInt(2) * 60 * 1000;
    }
}
