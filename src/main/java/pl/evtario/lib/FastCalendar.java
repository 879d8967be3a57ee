/*
 * Converts between millisecond counts since 1970 and calendar fields using integer arithmetic
 * only. currentTimeMillis adds the default time zone's offset to the system clock, so
 * getTimeFields() yields local wall-clock fields. getTimeFields(long) splits a count into time,
 * weekday and date fields, and mktime builds a count back from fields.
 */
package pl.evtario.lib;

import java.util.TimeZone;

public class FastCalendar {
    /**
     * Stałe przydatne do operacji na czasie.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;

    public static CalendarFields getTimeFields() {
        return getTimeFields(currentTimeMillis());
    }

    public static long currentTimeMillis() {
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        return now + tz.getOffset(now);
    }

    /**
     * Expects a non-negative count, since Java's truncating / and % make fields negative for
     * earlier instants; isDST is always left 0.
     */
    public static CalendarFields getTimeFields(long mSecsSrc) {
        int y, m, doy, isLeap;
        int i;

        CalendarFields calendarFields = new CalendarFields();
        calendarFields.timestamp = mSecsSrc;

        calendarFields.milisec = mSecsSrc % 1000;

        long t = mSecsSrc / 1000;
        int x = (int) (t / 86400); // tyle dni minelo od 1970

        i = (int) (t % 86400);
        calendarFields.second = i % 60;
        i = i / 60;
        calendarFields.hour = i / 60;
        calendarFields.minutes = i % 60;

        calendarFields.weekDay = (x + 3) % 7; // 1.01.1970 to czwartek (0 = poniedziałek)
        // Example: x = 1096 gives (4384+2)/1461 = 3, year 1973, while x = 1095 still gives
        // 4382/1461 = 2, the last day of leap year 1972.
        y = (x * 4 + 2) / 1461;   // pełne lata od 1970 (1461 dni na 4 lata)
        isLeap = (((y + 1970) & 3) > 0) ? 0 : 1;     // rok przestępny (co 4 lata)

        calendarFields.year = y + 1970;

        // Subtracts the days before that year, leaving a 0-based day of year: for y = 2,
        // (2922+1)/4 = 730 days precede 1972.
        y = x - (y * 1461 + 1) / 4;

        calendarFields.yearDay = y;

        // korekta na luty, aby wzór na miesiąc działał
        doy = y;
        // Shifts days from 1 March onward as if February had 30 days, which the 367/12 month
        // formula assumes. Example in a non-leap year: day 59 becomes 61, m = 738/367 = 2, day =
        // 62 - 739/12 = 1, so 1 March.
        doy += (y > (58 + isLeap)) ? (isLeap > 0 ? 1 : 2) : 0;

        m = (doy * 12 + 6) / 367;
        y = doy + 1 - (m * 367 + 5) / 12;
        m++;              // od 1 do 12

        calendarFields.month = m;
        calendarFields.dayOfMonth = y;
        calendarFields.isDST = 0;

        return calendarFields;
    }

    /**
     * Funckja linuxowa działająca jak linuxowa
     **/
    public static long mktime(int year, int month, int day, int hour, int minute, int second, int miliSeconds) {
        int y = year;
        // Counts months from March so the leap day ends the counted year; January and February
        // become months 11 and 12 of the previous year.
        int m = month - 2;
        if (m <= 0) {
            y--;
            m += 12;
        }

        long realMonth = ((long) m) * 367 / 12;
        long realDay = realMonth + day;
        long addedYear = y / 4 - y / 100 + y / 400;
        long realYear = addedYear + realDay + y * 365L;
        // 719499 is what this formula gives for 1 January 1970: y = 1969, m = 11 gives 718685 +
        // 477 + 336 + 1 = 719499, so that date maps to 0.
        realYear -= 719499;
        long realHour = realYear * 24 + hour;
        long realMinute = realHour * 60 + minute;
        long realSecond = realMinute * 60 + second;
        long realTimeMilis = realSecond * 1000L + miliSeconds;
        return realTimeMilis;
    }

    public static boolean isLeapYear(int year) {
        if (year % 400 == 0) {
            //400ne rzeczy dziele
            return true;
        }
        if (year % 100 == 0) {
            //100ne rzeczy nie
            return false;
        }
        if (year % 4 == 0) {
            //4ne rzeczy dziele
            return true;
        }
        return false;
    }

    public static int getMonthDayCount(int month, int year) {
        int days[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // Month must be 1 to 12; any other value throws ArrayIndexOutOfBoundsException.
        int dayCount = days[month - 1];
        if (month == 2 && isLeapYear(year)) {
            //zwiekszymy
            dayCount += 1;
        }
        return dayCount;
    }
}
