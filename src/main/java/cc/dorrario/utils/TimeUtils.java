package cc.dorrario.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the chat screens.
 */
public class TimeUtils {

  /**
   * "HH:mm" for today, "MM-dd HH:mm" for another day of this year, else "yyyy-MM-dd HH:mm".
   */
  public static String formatTime(Date date) {
    long now = System.currentTimeMillis();
    String pattern;
    if (isSameDay(date.getTime(), now)) {
      pattern = "HH:mm";
    } else if (field(date.getTime(), Calendar.YEAR) == field(now, Calendar.YEAR)) {
      pattern = "MM-dd HH:mm";
    } else {
      pattern = "yyyy-MM-dd HH:mm";
    }
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }

  public static boolean isSameDay(long time1, long time2) {
    return field(time1, Calendar.YEAR) == field(time2, Calendar.YEAR)
        && field(time1, Calendar.DAY_OF_YEAR) == field(time2, Calendar.DAY_OF_YEAR);
  }

  /**
   * seconds as "m:ss", e.g. 75 gives "1:15".
   */
  public static String formatDuration(int seconds) {
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
  }

  private static int field(long time, int field) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    return calendar.get(field);
  }
}
