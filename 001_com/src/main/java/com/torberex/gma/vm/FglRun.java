/*
 * Runs one embedded VM per process through native code, as an Android service. onStartCommand
 * checks the start intent, binds to ConnectivityService and builds a low-priority notification. It
 * then runs the blocking native main on its own thread, with a broadcast before and after that
 * call. The static mInstance holds the running service: it blocks further starts and lets the
 * static message handler and getContext reach it. Bound clients send Messenger codes that attach,
 * detach or interrupt the native debugger, switch foreground mode or stop the process. The process
 * exits when the VM returns, when the service is destroyed, or when it is told to stop.
 */
package com.torberex.gma.vm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.torberex.gma.core.IFglRunService;
import com.torberex.gma.core.IFglRunServiceCallback;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.Startup;

import java.util.ArrayList;
import java.util.List;

public class FglRun extends Service
{
  /**
   * Intent extra key for the long connection id. A missing value reads as -1, and onStartCommand
   * then refuses to start.
   */
  public static final String CONNECTION_ID = "CONNECTION_ID";

  public static final String APPLICATION_PATH = "APPLICATION_PATH";

  public static final String APPLICATION_NAME = "APPLICATION_NAME";

  /**
   * Optional string-list extras. When absent, onStartCommand substitutes an empty list, so the log
   * loops and the native call still get a list.
   */
  public static final String PARAMETERS = "PARAMETERS";

  public static final String ENVIRONMENT = "ENVIRONMENT";

  /**
   * Broadcast action sent just before native main with IS_RUNNING true, and again after it returns
   * with IS_RUNNING false.
   */
  public static final String RECEIVER_NOTIFICATION = "RECEIVER_NOTIFICATION";

  public static final String IS_RUNNING = "IS_RUNNING";

  /**
   * Values of Message.what handled by IncomingHandler. Any other value falls through to Handler's
   * default handling, and the debugger broadcast is still sent.
   */
  public static final int ATTACH_DEBUGGER    = 1;
  public static final int DETACH_DEBUGGER    = 2;
  public static final int INTERRUPT_DEBUGGER = 3;
  public static final int START_FOREGROUND   = 4;
  public static final int STOP_FOREGROUND    = 5;
  public static final int STOP               = 6;

  public static final String STDOUT = "stdout.log";
  public static final String STDERR = "stderr.log";

  /**
   * Used both to create the channel on API 26 and later and to build the notification, so the two
   * must stay equal.
   */
  public static final String CHANNEL_ID   = "GMA_FGLRUN_CHANNEL_1";
  private static final String CHANNEL_NAME = "GMA FGLRUN channel";

  /**
   * Set only once the start intent has passed validation, and cleared just before each
   * System.exit. While it is non-null, new start requests are refused.
   */
  private static FglRun mInstance;

  private Notification        mNotification;
  /**
   * Read from the start intent and handed out to ConnectivityService through mCallback.
   */
  private long                mConnectionId;

  private IFglRunService mService;         // Binder to the ConnectivityService

  /**
   * Registered with ConnectivityService once the bind completes, so that service can ask which
   * connection this VM belongs to.
   */
  private IFglRunServiceCallback mCallback = new IFglRunServiceCallback.Stub()
  {
    @Override
    public long getConnectionId() throws RemoteException
    {
      return mConnectionId;
    }
  };

  /**
   * Id under which the prepared notification is shown when START_FOREGROUND arrives.
   */
  private static final int  NOTIFICATION_ID = 2000;

  private native static void    stop();
  /**
   * Blocks until the VM finishes, so it is only called from the separate startup thread.
   */
  private native static int     main(String fglDirPath, String vmLogsCachePath, String applicationPath, String applicationName, List<String> parameters, List<String> environmentVariables);

  private native static void attachDebugger();
  private native static void detachDebugger();
  private native static void interruptDebugger();

  /**
   * Returns the running service as a Context, or null while no VM has been accepted.
   */
  public static Context getContext()
  {
    return mInstance;
  }

  public Notification getNotification()
  {
    return mNotification;
  }

  /**
   * The service is starting, due to a call to startService()
   */
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.v("public int onStartCommand(intent='", intent, "', flags='", flags, "', startId='", startId, "')");

    // onStartCommand runs on the app's main thread, so this renames that thread in logs and thread
    // dumps.
    Thread.currentThread().setName("FglRun (Service)");

    Log.w("onStartCommand ", intent != null ? intent : "(null), ", flags, ", ", startId);

    // Only one VM may run per process. mInstance stays set until the VM exits, so any later start
    // request is refused here, and the service keeps running that VM.
    if (mInstance != null)
    {
      Log.e("[VM] An embedded DVM connection already exists");
      Boast.showText(this, R.string.vm_already_running, Toast.LENGTH_LONG);
      return START_NOT_STICKY;
    }

    // A null intent only comes from a system restart of the service. Nothing can be started
    // without extras, so the service stops and asks not to be recreated.
    if (null == intent)
    {
      Log.i("Android tried to restart the forcefully exited process");
      stopSelf();
      return START_NOT_STICKY; // Don't try to recreate the service
    }

    final String applicationPath = intent.getStringExtra(APPLICATION_PATH);
    final String applicationName = intent.getStringExtra(APPLICATION_NAME);
    mConnectionId                = intent.getLongExtra  (CONNECTION_ID, -1);

    // For example, an intent with path and name but no CONNECTION_ID gives mConnectionId = -1, so
    // the service shows a toast and stops. mInstance stays null, so a later correct start can
    // still succeed.
    if (null == applicationPath || null == applicationName || -1 == mConnectionId)
    {
      Log.e("[VM] Unable to start fglrun without complete application information: appName = '", applicationName, "' appPath = '", applicationPath, "'");
      Boast.showText(this, R.string.incomplete_application_information, Toast.LENGTH_LONG);
      stopSelf();
      return START_NOT_STICKY;
    }

    // Remember the current running service instance
    mInstance = this;

    final List<String> parameters = intent.hasExtra(PARAMETERS) ? intent.getStringArrayListExtra(PARAMETERS) : new ArrayList<String>();
    final List<String> environment= intent.hasExtra(ENVIRONMENT)? intent.getStringArrayListExtra(ENVIRONMENT): new ArrayList<String >();

    // Create and attach to the connectivity service
    Intent connectivityIntent = new Intent(this, ConnectivityService.class);
    connectivityIntent.putExtra("TYPE", "FGLRUN");
    // Binding is asynchronous: mService and the callback registration arrive later in
    // onServiceConnected, possibly after the VM thread has already started.
    Log.i("BINDING CONNECTIVITY SERVICE=", bindService(connectivityIntent, mConnectivityConnection, Context.BIND_IMPORTANT));

    // Create the Notification Intent
    Intent notificationIntent = new Intent(this, Startup.class);
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    // Tapping the notification opens Startup as a launcher entry. FLAG_UPDATE_CURRENT reuses any
    // existing matching PendingIntent and replaces its extras.
    PendingIntent pending = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26. The channel is created on first use and reused
    // on later starts.
    if ((null != notifyManager) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))
    {
      NotificationChannel channel = notifyManager.getNotificationChannel(CHANNEL_ID);
      if (null == channel)
      {
        channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        {
          channel.enableLights(true);
          channel.setLightColor(getColor(R.color.primary));
          channel.enableVibration(false);
          channel.setShowBadge(false);
        }
        notifyManager.createNotificationChannel(channel);
      }
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.deploy_package_status_icon)
        .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
        .setContentIntent(pending)
        .setPriority(NotificationCompat.PRIORITY_LOW);

    // The large icon is optional. A zero id means the resource is absent, a non-bitmap drawable is
    // skipped, and NotFoundException is ignored, leaving the notification without a large icon.
    int idIcon = ActivityHelper.getIdentifier(this, "deploy_package_icon", "drawable");
    if (idIcon > 0)
    {
      try
      {
        Drawable d = ActivityHelper.getDrawable(this, idIcon);
        if (d instanceof BitmapDrawable)
        {
          Bitmap b = ((BitmapDrawable) d).getBitmap();
          builder.setLargeIcon(b);
        }
      }
      catch (Resources.NotFoundException e1)
      {
        // Do nothing
      }
    }

    // Built now but only shown once a client sends START_FOREGROUND.
    mNotification = builder.build();

    // Start the VM engine in a new thread so that the Service doesn't block...
    Thread startup = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        final String   fglDirPath       = Path.getPrivateFglDirPath(FglRun.this);
        // The logs cache path depends on the connection id, giving each connection its own VM log
        // directory.
        final String   vmLogsCachePath  = Path.getPrivateAppVMLogsCachePath(FglRun.this, mConnectionId);

        Log.d("[VM] ========= STARTING VM =========");
        Log.d("[VM] FGL_DIR = ", fglDirPath);
        Log.d("[VM] VM_LOGS_CACHE_DIR = ", vmLogsCachePath);
        Log.d("[VM] APP_PATH = ", applicationPath);
        Log.d("[VM] APP_NAME = ", applicationName);
        for(String s: parameters)
          Log.d("[VM] PARAMETER = ", s);
        for(String s: environment)
          Log.d("[VM] ENVIRONMENT = ", s);

        Log.d("[VM] ===============================");

        Intent intent = new Intent(RECEIVER_NOTIFICATION);
        intent.putExtra(IS_RUNNING, true);
        sendBroadcast(intent);

        // Returns only when the VM program has finished; its return value is not used.
        main(fglDirPath, vmLogsCachePath, applicationPath, applicationName, parameters, environment);

        Log.i("FglRun execution finished. Exiting process");

        intent = new Intent(RECEIVER_NOTIFICATION);
        intent.putExtra(IS_RUNNING, false);
        sendBroadcast(intent);

        // We need to stop the service so we should clean exit this!
        mInstance = null;

        // Ends the whole process, including any remaining native threads. The START_NOT_STICKY
        // return keeps the system from restarting the service afterwards.
        System.exit(0);
      }
    }, "FglRun.main");

    startup.start();

    // Don't restart the service if it gets killed
    return START_NOT_STICKY;
  }

  /**
   * Receives the ConnectivityService binder requested in onStartCommand.
   */
  private ServiceConnection mConnectivityConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {

      mService = IFglRunService.Stub.asInterface(service);
      Log.d("[VM] Fglrun service attached to connectivity service");
      try
      {
        // A failed registration is only logged; the VM keeps running without the callback.
        mService.registerCallback(mCallback);
      }
      catch (RemoteException e1)
      {
        Log.e("[VM] Something went wrong wen trying to register FglRun service callback");
      }
      Log.d("[VM] Fglrun connected to connectivity service");
    }
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
      Log.v("public void onServiceDisconnected(className='", className, "')");
      // On disconnection the binder is dropped and no new bind is attempted here.
      mService = null;
      Log.d("[VM] Fglrun service detached to connectivity service");
      Log.d("[VM] Fglrun disconnected to connectivity service");
    }
  };

  /**
   * A client is binding to the service with bindService()
   */
  @Override
  public IBinder onBind(Intent i)
  {
    Log.v("public IBinder onBind(intent='", i, "')");
    Log.w("onBind ", null == i ? "(null)" : i);
    Log.d("[VM] FglRun service bound");
    // Every binding client gets the same Messenger and talks to the service only through
    // IncomingHandler's message codes.
    return mMessenger.getBinder();
  }

  /**
   * The Android Framework is reporting that our UI configuration has changed
   */
  @Override
  public void onConfigurationChanged(Configuration c)
  {
    Log.w("onConfigurationChanged ", null != c ? c : "(null)");
    super.onConfigurationChanged(c);
  }

  /**
   * The service is being created
   */
  @Override
  public void onCreate()
  {
    Log.v("public void onCreate()");
    Log.w("onCreate");
    super.onCreate();
  }

  /**
   * The service is no longer used and is being destroyed.
   */
  @Override
  public void onDestroy()
  {
    Log.v("public void onDestroy()");
    Log.w("onDestroy");
    super.onDestroy();
    // To alert that the connection is no more alive
    mInstance = null;
    // Destroying the service also ends the process, which stops any VM still running on the
    // startup thread.
    System.exit(0);
  }

  @Override
  public void onLowMemory()
  {
    Log.v("public void onLowMemory()");
    Log.w("onLowMemory");
    super.onLowMemory();
  }

  /**
   * A client is binding to the service with bindService(), after onUnbind() has already been called
   */
  @Override
  public void onRebind(Intent i)
  {
    Log.v("public void onRebind(intent='", i, "')");
    Log.w("onRebind ", null != i ? i : "(null)");
    super.onRebind(i);
  }

  /**
   * This is called if the service is currently running and the user has removed a task that comes from the service's application.
   * If you have set android:stopWithTask="true" in the service's manifest, then the service is stopped for you;
   * otherwise, you can override this method to stop the service yourself
   */
  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    Log.v("public void onTaskRemoved(rootIntent='", rootIntent, "')");
    Log.w("onTaskRemoved ", null != rootIntent ? rootIntent : "(null)");
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onTrimMemory(int level)
  {
    Log.v("public void onTrimMemory(level='", level, "')");
    Log.w("onTrimMemory ", level);
    super.onTrimMemory(level);
  }

  /**
   * All clients have unbound with unbindService()
   */
  @Override
  public boolean onUnbind(Intent i)
  {
    Log.v("public boolean onUnbind(intent='", i, "')");
    Log.w("onUnbind ", null != i ? i : "(null)");
    // When the last client unbinds the service stops itself, which leads to onDestroy and so to
    // process exit.
    stopSelf();
    return super.onUnbind(i);
  }

  // Handler for the messages sent by bound clients
  static class IncomingHandler extends Handler
  {
    @Override
    public void handleMessage(Message msg)
    {
      Log.v("public void handleMessage(msg='", msg, "')");
      // The debugger cases call the native hooks directly. The foreground and stop cases need
      // mInstance, which is only set after onStartCommand accepts an intent.
      switch (msg.what)
      {
        case ATTACH_DEBUGGER:
          attachDebugger();
          Boast.showText(getContext(), R.string.debugger_attached, Toast.LENGTH_LONG);
          break;

        case DETACH_DEBUGGER:
          detachDebugger();
          Boast.showText(getContext(), R.string.debugger_detached, Toast.LENGTH_LONG);
          break;

        case INTERRUPT_DEBUGGER:
          interruptDebugger();
          Boast.showText(getContext(), R.string.debugger_interrupted, Toast.LENGTH_LONG);
          break;

        case START_FOREGROUND:
          // Shows the notification prepared in onStartCommand, raising the service to foreground
          // priority.
          mInstance.startForeground(NOTIFICATION_ID, mInstance.getNotification());
          break;

        case STOP_FOREGROUND:
          // Leaves foreground mode and removes the notification.
          mInstance.stopForeground(true);
          break;

        case STOP:
          // Clears the instance and exits at once, skipping the IS_RUNNING false broadcast that
          // normally follows native main.
          mInstance = null;
          System.exit(0);
          break;

        default:
          super.handleMessage(msg);
      }

      // Notify the debugger listeners that a message has been handled
      getContext().sendBroadcast(new Intent("com.torberex.gma.vm.connection.DebugConnection.BROADCAST_RECEIVER_DEBUGGER"));
    }
  }

  // Messenger through which bound clients send messages to this service
  final Messenger mMessenger = new Messenger(new IncomingHandler());

  static
  {
    // Runs when the class loads, so the library is in place before any native method can be
    // called.
    System.loadLibrary("com_torberex_gma_vm_FglRun");
  }
}
