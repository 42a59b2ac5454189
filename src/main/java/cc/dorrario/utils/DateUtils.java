package cc.dorrario.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plan days are whole days since the epoch in the device time zone. API dates use the format the
 * Gson of ApiClient uses.
 */
public class DateUtils {

  public static final long DAY_MILLIS = 86400000L;
  private static final String API_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  private static Integer zoneOffset;

  /**
   * Reads the time zone offset again, e.g. after the device zone changed.
   */
  public static void init() {
    zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
  }

  /**
   * Offset of the device time zone from UTC in minutes, e.g. 480 for UTC+8.
   */
  public static int getTimeZoneOffset() {
    if (zoneOffset == null) init();
    return zoneOffset / 60000;
  }

  /**
   * Today as a day count since the epoch, e.g. 17000 for 2016-07-18.
   */
  public static int currentDay() {
    if (zoneOffset == null) init();
    return (int) ((System.currentTimeMillis() + zoneOffset) / DAY_MILLIS);
  }

  public static String format(Date date) {
    return format(date, API_PATTERN);
  }

  public static String format(Date date, String pattern) {
    return new SimpleDateFormat(pattern, Locale.US).format(date);
  }

  /**
   * Returns null for text that is not an API date.
   */
  public static Date parse(String text) {
    try {
      return new SimpleDateFormat(API_PATTERN, Locale.US).parse(text);
    } catch (ParseException e) {
      return null;
    }
  }
}
