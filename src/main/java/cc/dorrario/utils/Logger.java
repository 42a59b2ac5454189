/*
 * Debug logging switch: every call goes through log, which drops the message unless the static
 * enabled flag is set. logFormat still runs String.format even when logging is disabled.
 */
package cc.dorrario.utils;

import android.util.Log;

public class Logger {
  private static boolean enabled = false;

  /**
   * 启用时以指定级别输出log
   *
   * @param type 输出级别如Log.DEBUG
   */
  public static void log(int type, String tag, String msg) {
    if (!enabled) {
      return;
    }
    Log.println(type, tag, msg);
  }

  /**
   * 格式化debug输出
   */
  public static void logFormat(String tag, String msg, Object... args) {
    logDebug(tag, String.format(msg, args));
  }

  /**
   * 以DEBUG级别输出log
   */
  public static void logDebug(String tag, String msg) {
    log(Log.DEBUG, tag, msg);
  }

}
