/*
 * Holds shared date formatters, one for the device's short locale date style and one for each of
 * several fixed patterns, and wraps the month-day-minute and year-month-day formatters in format
 * and parse helpers. Every caller shares these static SimpleDateFormat instances. SimpleDateFormat
 * keeps mutable state while it formats or parses, so calls from several threads at once need
 * outside locking.
 */
package asian.naughtydate.cecommon.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static int scratchCounter = 28;
	public static String scratchText = "zyzkkpaltaiw";
	public static int unusedCount = 21;
	public static String scratchName = "umosbegoaije";
	public static final DateFormat localDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	public static final DateFormat monthDayTimeFormat= new SimpleDateFormat("MM-dd HH:mm:ss");
	public static final DateFormat monthDayMinuteFormat= new SimpleDateFormat("MM-dd HH:mm");
	public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

	public static String formatMonthDayMinute(Date date) {
		return monthDayMinuteFormat.format(date);
	}
	/**
	 * Throws ParseException when the start of the text does not match the yyyy-MM-dd pattern. The
	 * result is midnight of that day in the default time zone.
	 */
	public static Date parseIsoDate(String text) throws ParseException {
		return isoDateFormat.parse(text);
	}
	public static String formatIsoDate(Date date) {
		return isoDateFormat.format(date);
	}
	/**
	 * Produces the same text as formatIsoDate, because both use isoDateFormat.
	 */
	public static String formatDateOnly(Date date) {
		return isoDateFormat.format(date);
	}
}
