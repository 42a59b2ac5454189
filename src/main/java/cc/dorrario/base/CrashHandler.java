package cc.dorrario.base;

/**
 * Default uncaught-exception handler. It logs the throwable; shouldIgnore always returns false, so
 * any uncaught exception exits the app.
 */
public class CrashHandler extends Exception
  implements Thread.UncaughtExceptionHandler
{
  private final String tag = "UNCAUGHT";

  static void install()
  {
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    android.util.Log.e(tag, thread.getName(), throwable);
    if (!shouldIgnore(throwable))
      AppContext.exit();
  }

  private boolean shouldIgnore(Throwable throwable)
  {
    return false;
  }
}
