package com.torberex.gma.monitor.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torberex.gma.core.android.Log;

/**
 * Runs while a debugging session is on; the UR client then turns on web debugging and node
 * highlighting.
 */
public class DebugService extends Service
{
  private static DebugService sInstance;

  public static DebugService getInstance()
  {
    return sInstance;
  }

  public static boolean isRunning()
  {
    return sInstance != null;
  }

  @Override
  public void onCreate()
  {
    Log.v("public void onCreate()");
    super.onCreate();
    sInstance = this;
  }

  @Override
  public void onDestroy()
  {
    Log.v("public void onDestroy()");
    sInstance = null;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
}
