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
  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    android.util.Log.e(tag, paramThread.getName(), paramThrowable);
    if (!shouldIgnore(paramThrowable))
      AppContext.exit();
  }

  private boolean shouldIgnore(Throwable paramThrowable)
  {
    return false;
  }
}
