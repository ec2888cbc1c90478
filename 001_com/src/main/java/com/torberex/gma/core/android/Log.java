package com.torberex.gma.core.android;

/**
 * Logging over android.util.Log. The arguments are concatenated into one message; a Throwable
 * argument is logged with its stack trace. Messages below LOG_LEVEL are dropped.
 */
public class Log
{
  public static final String TAG = "GMA";

  /**
   * Lowest android.util.Log priority that is written (VERBOSE, DEBUG, INFO, WARN, ERROR).
   */
  public static int LOG_LEVEL = android.util.Log.WARN;

  public static void v(Object... args)
  {
    print(android.util.Log.VERBOSE, args);
  }

  public static void d(Object... args)
  {
    print(android.util.Log.DEBUG, args);
  }

  public static void i(Object... args)
  {
    print(android.util.Log.INFO, args);
  }

  public static void w(Object... args)
  {
    print(android.util.Log.WARN, args);
  }

  public static void e(Object... args)
  {
    print(android.util.Log.ERROR, args);
  }

  private static void print(int priority, Object... args)
  {
    if (priority < LOG_LEVEL)
    {
      return;
    }

    StringBuilder message = new StringBuilder();
    for (Object arg : args)
    {
      if (arg instanceof Throwable)
      {
        message.append('\n').append(android.util.Log.getStackTraceString((Throwable) arg));
      }
      else if (arg instanceof Object[])
      {
        message.append(java.util.Arrays.toString((Object[]) arg));
      }
      else
      {
        message.append(arg);
      }
    }
    android.util.Log.println(priority, TAG, message.toString());
  }
}
