/*
 * Date parsing, formatting and arithmetic helpers. Static methods format or parse with fixed
 * SimpleDateFormat patterns and return null, an empty string or zero on bad input rather than
 * throwing. The instance setters and getters all work on one static GregorianCalendar, so every
 * DateFunction shares the same date, and constructing a new instance resets it to the current
 * moment for all of them. getDifference counts whole calendar units between two Calendars by
 * stepping forward with shrinking estimates, using add to split amounts too large for Calendar's
 * int field.
 */
package com.jalmelor.mobiledispatch.shared;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DateFunction {
    /**
     * The k pattern letter is the hour from 1 to 24, so midnight formats as 24.
     */
    public static SimpleDateFormat sdfDate = new SimpleDateFormat(
            "yyyy-MM-dd k:mm");
    public static SimpleDateFormat sdfCleanDate = new SimpleDateFormat("MM-dd-yyyy");
    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm a");
    private static SimpleDateFormat sdfDateLocalDatabase = new SimpleDateFormat(
            "MM/dd/yy HH:mm a");
    private static SimpleDateFormat sdfDateTime12Hour = new SimpleDateFormat(
            "MM/dd/yy h:mm a");
    private static SimpleDateFormat sdfDateTimeParse = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdfTime = new SimpleDateFormat(
            "h:mm a");
    /**
     * Static, so setters on one instance change what the static getters and every other instance
     * see.
     */
    private static GregorianCalendar cal = new GregorianCalendar();

    public DateFunction() {
        cal = new GregorianCalendar();
    }

    public void setMonth(int iMonth) {
        // Callers pass months from 1 to 12; Calendar.MONTH counts from 0, hence the minus one,
        // undone in getMonth.
        cal.set(Calendar.MONTH, iMonth - 1);
    }

    public void setYear(int iYear) {
        cal.set(Calendar.YEAR, iYear);
    }

    public void setDay(int iDay) {
        cal.set(Calendar.DAY_OF_MONTH, iDay);
    }

    public static String getTimeStamp() {
        // I = hour of the 12-hour clock (two digits), M = minute (two digits),
        // Tp = upper-case am/pm marker
        Date now = new Date();
        // At 14:05 this yields "02:05 PM".
        String result = String.format(Locale.ENGLISH,"%tI:%tM %Tp", now, now, now);

        return result;
    }


    /**
     * Any unit other than "DD" or "MM" is treated as years.
     */
    public void addToDate(String sunit, int addunits) {
        if (sunit.equals("DD"))
            cal.add(Calendar.DATE, addunits);
        else if (sunit.equals("MM"))
            cal.add(Calendar.MONTH, addunits);
        else
            cal.add(Calendar.YEAR, addunits);
    }

    /**
     * Works on a fresh Calendar, so the shared cal is left untouched; units follow the same rule
     * as the other overload.
     */
    public Date addToDate(Date date, String sunit, int addunits) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (sunit.equals("DD"))
            calendar.add(Calendar.DATE, addunits);
        else if (sunit.equals("MM"))
            calendar.add(Calendar.MONTH, addunits);
        else
            calendar.add(Calendar.YEAR, addunits);
        return calendar.getTime();
    }

    public java.sql.Date convertDate(java.util.Date date) {
        return new java.sql.Date(date.getTime());
    }

    public static int getMonth() {
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getYear() {
        return cal.get(Calendar.YEAR);
    }

    public static int getDay() {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public int getLastDayofMonth() {
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day 1 is set first so adding a month never clamps: from 31 January, adding a month gives 29
     * February in 2024 and minus a day would be 28 February, but from 1 January it gives 1
     * February and then 31 January.
     */
    public Date getLastDateofMonth() {
        Date SaveUtilCurrentDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH,1);
        Date LastDateOfMonth = addToDate(
                addToDate(cal.getTime(), "MM", 1), "DD", -1);
        // Restores the shared calendar, so the call leaves the stored date as it was.
        cal.setTime(SaveUtilCurrentDate);
        return LastDateOfMonth;
    }

    public long getTime() {
        if (cal != null) {
            return cal.getTimeInMillis();
        } else {
            return 0L;
        }
    }

    public static String getTime(Date inDate) {
        String expStr = "";
        if (inDate != null) {
            expStr = sdfTime.format(inDate);
        }
        return expStr;
    }


    public static String getDateDisplay(Date date) {
        // %tD formats as month/day/two-digit year, for example 03/07/24.
        return String.format(Locale.ENGLISH, "%tD", date);
    }

    public static String getDateTime12HourDisplay(Date date) {
        String strDateDisplay = null;
        // Returns null when formatting throws, such as for a null date.
        try {
            strDateDisplay = sdfDateTime12Hour.format(date);
        } catch (Exception ex) {
        }
        return strDateDisplay;
    }

    public static Date getDateTime12Hour(String source) {
        Date returnDate = null;
        // A null source or text that does not match "MM/dd/yy h:mm a" yields null.
        if (source != null) {
            try {
                returnDate = sdfDateTime12Hour.parse(source);
            } catch (Exception ex) {
            }
        }
        return returnDate;
    }

    public static Date getDate(String expStr) {
        Date expDate = null;
        try {
            // Text not matching "yyyy-MM-dd k:mm" yields null.
            expDate = sdfDate.parse(expStr);
        } catch (java.text.ParseException pe) {

        }
        return expDate;
    }

    public static Date getDateFromLocalDatabase(String expStr) {
        Date expDate;
        try {
            expDate = sdfDateLocalDatabase.parse(expStr);
        } catch (java.text.ParseException pe) {
            expDate = null;
        }
        return expDate;
    }

    public static Date getDateFromService(String expStr) {
        Date expDate;
        try {
            // Expects "yyyy-MM-dd HH:mm:ss" text, with seconds; anything else yields null.
            expDate = sdfDateTimeParse.parse(expStr);
        } catch (java.text.ParseException pe) {
            expDate = null;
        }
        return expDate;
    }

    public static Long getTechnicianEndOfDay() {
        // today at 23:00:00, as milliseconds
        String output =
                DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime()).toString()
                        + "230000";
        // The day part comes from today's date in the device's default time zone, so the result is
        // 23:00 local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date result = null;
        try {
            result = format.parse(output);
        } catch(java.text.ParseException pe) {
        }
        // A parse failure gives 0 instead of a time.
        long milliSeconds = result == null ? 0L : result.getTime();

        return milliSeconds;
    }

    public static String getDate(Date inDate) {
        String expStr = "";
        if (inDate != null) {
            expStr = sdfDateTime.format(inDate);
        }
        return expStr;
    }

    public static String getDate_MM_DD_YYYY() {
        return sdfCleanDate.format(new Date());
    }

    public static String getDate_MM_DD_YYYY(Date forDate) {
        return sdfCleanDate.format(forDate);
    }

    public Date getDate() {
        return cal.getTime();
    }

    public static Date getToday() {
        Date today;
        try {
            // When the timestamp text does not match sdfDate the catch returns the current time.
            today = sdfDate.parse(getTimeStamp());
        } catch(java.text.ParseException pe) {
            today = new Date();
        }
        return today;
    }

    public void setDate(Date newdate) {
        cal.setTime(newdate);
    }

    public static java.sql.Date getSQLDate(String expStr) {
        Date expDate = null;
        try {
            expDate = sdfDate.parse(expStr);
        } catch (java.text.ParseException pe) {

        }
        // Returns null when the text does not parse, rather than an SQL date for epoch zero.
        return expDate == null ? null : new java.sql.Date(expDate.getTime());
    }

    public static java.sql.Date getSQLDate(java.util.Date date) {
        return new java.sql.Date(date.getTime());
    }

    public java.sql.Date getEndOfTime() {
        java.sql.Date endDate = null;
        try {
            // These fixed limits return null only if the constant text fails to parse as
            // MM-dd-yyyy.
            endDate = new java.sql.Date(sdfCleanDate.parse("12-31-2999")
                    .getTime());
        } catch (java.text.ParseException pe) {

        }
        return endDate;
    }

    public java.sql.Date getSmallEndOfTime() {
        java.sql.Date endDate = null;
        try {
            endDate = new java.sql.Date(sdfCleanDate.parse("06-01-2079")
                    .getTime());
        } catch (java.text.ParseException pe) {

        }
        return endDate;
    }

    public java.sql.Date getBeginOfTime() {
        java.sql.Date endDate = null;
        try {
            endDate = new java.sql.Date(sdfCleanDate.parse("01-01-1900")
                    .getTime());
        } catch (java.text.ParseException pe) {

        }
        return endDate;
    }

    public String getMonthName() {
        String rtrnStr;
        // Reads the shared calendar, so the name follows the last setMonth, setDate or addToDate
        // on any instance; default covers anything outside 1 to 12.
        int mnth = getMonth();
        switch (mnth) {
            case 1: {
                rtrnStr = "Jan";
                break;
            }

            case 2: {
                rtrnStr = "Feb";
                break;
            }

            case 3: {
                rtrnStr = "Mar";
                break;
            }

            case 4: {
                rtrnStr = "Apr";
                break;
            }
            case 5: {
                rtrnStr = "May";
                break;
            }
            case 6: {
                rtrnStr = "Jun";
                break;
            }
            case 7: {
                rtrnStr = "Jul";
                break;
            }
            case 8: {
                rtrnStr = "Aug";
                break;
            }
            case 9: {
                rtrnStr = "Sep";
                break;
            }
            case 10: {
                rtrnStr = "Oct";
                break;
            }
            case 11: {
                rtrnStr = "Nov";
                break;
            }
            case 12: {
                rtrnStr = "Dec";
                break;
            }
            default: {
                rtrnStr = "N/A";
                break;
            }
        }
        return rtrnStr;
    }

    public String get2CharMonth(){
        String rtrnStr;
        // Same month source as getMonthName; the default case gives "NA".
        int mnth = getMonth();
        switch (mnth) {
            case 1: {
                rtrnStr = "01";
                break;
            }

            case 2: {
                rtrnStr = "02";
                break;
            }

            case 3: {
                rtrnStr = "03";
                break;
            }

            case 4: {
                rtrnStr = "04";
                break;
            }
            case 5: {
                rtrnStr = "05";
                break;
            }
            case 6: {
                rtrnStr = "06";
                break;
            }
            case 7: {
                rtrnStr = "07";
                break;
            }
            case 8: {
                rtrnStr = "08";
                break;
            }
            case 9: {
                rtrnStr = "09";
                break;
            }
            case 10: {
                rtrnStr = "10";
                break;
            }
            case 11: {
                rtrnStr = "11";
                break;
            }
            case 12: {
                rtrnStr = "12";
                break;
            }
            default: {
                rtrnStr = "NA";
                break;
            }
        }
        return rtrnStr;
    }

    public static int AdditionalHour()
    {
        // One hour in milliseconds, 60 × 60 × 1000.
        return 3600000;
    }


    /**
     * Return the difference between two Calendar dates in the specified unit
     * (Calendar.DAY_OF_MONTH, Calendar.MONTH, - see differenceCheckUnit() for all supported units).
     */
    public long getDifference(Calendar start,
                                     Calendar end,
                                     int what_date_unit) {
        // check unit
        differenceCheckUnit(what_date_unit);

        // Milliseconds per unit, with months taken as 30 days and years as 365, so the first
        // estimate can be off and the loop below corrects it.
        Map<Integer, Long> units = differenceGetUnitEstimates();

        // Clones are moved so the caller's Calendars keep their values.
        Calendar start_clone = (Calendar) start.clone();
        Calendar end_clone = (Calendar) end.clone();

        // first estimate of the difference in the requested unit
        long dynamic_estimate =
                (long) Math.floor((end.getTimeInMillis() - start.getTimeInMillis())
                        / units.get(what_date_unit));

        // If end is not after start the estimate is zero or less, the loop never runs and 0 is
        // returned.
        long difference = 0;

        // step forward by the estimate, halving it whenever a step overshoots the end
        while (dynamic_estimate > 0) {
            // Trace for days from 1 to 10 January: the estimate is 9, adding 9 reaches 10 January,
            // so 9 is counted; adding 9 again overshoots, and the retries with 4, 2 and 1 all
            // overshoot, so the estimate reaches 0 and the result stays 9.
            add(start_clone,
                    what_date_unit,
                    dynamic_estimate);

            if (start_clone.after(end_clone)) {
                add(start_clone,
                        what_date_unit,
                        -1L * dynamic_estimate);
                dynamic_estimate = (long) Math.floor(dynamic_estimate / 2L);
                continue;
            }
            // A step that does not overshoot is kept and the same estimate is tried again, so
            // large undershoots are covered by repeated steps before halving.
            difference += dynamic_estimate;
        }
        return difference;
    } // getDifference()

    /**
     * Returns estimates of each supported Calendar unit in milliseconds.
     */
    private static Map<Integer, Long> differenceGetUnitEstimates() {
        Map<Integer, Long> difference_estimates = new HashMap<Integer, Long>();

        // Keys must match what differenceCheckUnit accepts; Calendar.DATE and
        // Calendar.DAY_OF_MONTH are the same field constant, so both lookups agree.
        difference_estimates.put(Calendar.YEAR, 31536000000L);
        difference_estimates.put(Calendar.MONTH, 2592000000L);
        difference_estimates.put(Calendar.DAY_OF_MONTH, 86400000L);
        difference_estimates.put(Calendar.HOUR_OF_DAY, 3600000L);
        difference_estimates.put(Calendar.MINUTE, 60000L);
        difference_estimates.put(Calendar.SECOND, 1000L);
        difference_estimates.put(Calendar.MILLISECOND, 1L);

        return difference_estimates;
    } // differenceGetUnitEstimates()

    /**
     * Check that the unit is supported by getDifference().
     */
    private static void differenceCheckUnit(int what_date_unit) {

        List supported_units = new ArrayList();
        supported_units.add(Calendar.YEAR);
        supported_units.add(Calendar.MONTH);
        supported_units.add(Calendar.DATE);
        supported_units.add(Calendar.HOUR_OF_DAY);
        supported_units.add(Calendar.MINUTE);
        supported_units.add(Calendar.SECOND);
        supported_units.add(Calendar.MILLISECOND);

        // Any other field, such as Calendar.WEEK_OF_YEAR, throws before getDifference does any
        // work.
        if (! supported_units.contains(what_date_unit)) {
            throw new RuntimeException("DateFunction.getDifference takes one of these units " +
                    "Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, " +
                    "Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND."
                    );
        }
    } // differenceCheckUnit()

    public static void add(Calendar calendar,
                                  int field,
                                  long amount) {
        // Calendar.add takes an int, so larger amounts are applied in Integer.MAX_VALUE chunks:
        // 5,000,000,000 becomes two adds of 2,147,483,647 and a final add of 705,032,706.
        while (amount > +Integer.MAX_VALUE) {
            calendar.add(field, +Integer.MAX_VALUE);
            amount -= +Integer.MAX_VALUE;
        }
        // Negative amounts are split the same way in steps of -Integer.MAX_VALUE.
        while (amount < -Integer.MAX_VALUE) {
            calendar.add(field, -Integer.MAX_VALUE);
            amount -= -Integer.MAX_VALUE;
        }
        // amount is no longer > |Integer.MAX_VALUE|
        calendar.add(field, (int) amount);
    } // add()

    public static String getDateTimeDisplay(Date date) {
        return sdfDateTime.format(date);
    }
}
