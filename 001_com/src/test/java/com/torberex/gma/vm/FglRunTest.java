/*
 * Runs the FglRun service under Robolectric next to a ConnectivityService built before each test.
 * HostedFglRun and RemoteBinder make binding and AIDL calls go through Proxy objects and parcelled
 * transactions, as they would between processes. The main test depends on its order of steps. It
 * starts with a full intent, checks the binding and notification setup, and accepts the program's
 * socket connection. It then refuses a second start, drives debugger and foreground messages
 * through a Messenger, and finally closes the socket and waits for the run thread to end. Other
 * tests cover STOP, a null intent, incomplete intents, callback registration and chunk parsing.
 */
package com.torberex.gma.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torberex.gma.core.IFglRunService;
import com.torberex.gma.core.IFglRunServiceCallback;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.stubs.shadows.ExitGuard;
import com.torberex.stubs.shadows.ShadowFglRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FglRunTest
{
  private final Application mApp = RuntimeEnvironment.getApplication();
  private ConnectivityService mConnectivity;

  /** A binder of another process: no local interface, so calls go through Proxy and a parcelled transaction. */
  static class RemoteBinder extends Binder
  {
    /**
     * Binder that receives every forwarded transaction.
     */
    private final IBinder mTarget;

    RemoteBinder(IBinder target)
    {
      mTarget = target;
    }

    @Override
    public android.os.IInterface queryLocalInterface(String descriptor)
    {
      // With no local interface, Stub.asInterface wraps this binder in a Proxy instead of
      // returning the stub, which the instanceof checks in the callback test rely on.
      return null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // Passes the code, data, reply and flags on unchanged, and reports whether the target
      // handled the transaction.
      return mTarget.transact(code, data, reply, flags);
    }
  }

  /** FglRun whose bindService is answered as the system would: the target service's onBind, across a process. */
  public static class HostedFglRun extends FglRun
  {
    /**
     * Static because Robolectric constructs the service itself. These fields are how the test
     * feeds in the connectivity service and sees each bind intent, and setUp resets them.
     */
    static final List<Intent> sBound = new ArrayList<>();
    static ConnectivityService sConnectivity;

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags)
    {
      sBound.add(service);
      // The connectivity service's onBind answers directly. A null binder is passed on as null,
      // for example for an intent without TYPE.
      IBinder binder = sConnectivity.onBind(service);
      connection.onServiceConnected(service.getComponent(), binder == null ? null : new RemoteBinder(binder));
      // Always reports the binding as made, so every bind attempt reaches onServiceConnected at
      // once.
      return true;
    }
  }

  @Before
  public void setUp()
  {
    // Each test starts with this preference stored as the string "0".
    PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("settings_remote_dvm_port", "0").commit();
    mConnectivity = Robolectric.buildService(ConnectivityService.class).create().get();
    HostedFglRun.sConnectivity = mConnectivity;
    HostedFglRun.sBound.clear();
  }

  @After
  public void tearDown()
  {
    // Destroying the connectivity service after each test keeps its registrations from reaching
    // the next test.
    mConnectivity.onDestroy();
  }

  /**
   * A null path, a null name or an id of -1 leaves that extra out, which lets the refusal test
   * build each incomplete intent. The environment list is always put, even when empty.
   */
  private static Intent start(String path, String name, long id, String... environment)
  {
    Intent intent = new Intent();
    if (path != null)
      intent.putExtra(FglRun.APPLICATION_PATH, path);
    if (name != null)
      intent.putExtra(FglRun.APPLICATION_NAME, name);
    if (id != -1)
      intent.putExtra(FglRun.CONNECTION_ID, id);
    intent.putStringArrayListExtra(FglRun.ENVIRONMENT, new ArrayList<>(Arrays.asList(environment)));
    return intent;
  }

  private static String latestToast()
  {
    // Reads the text of the latest toast's message view. It fails if no toast was shown, so tests
    // expecting no toast check getLatestToast for null instead.
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * Collects the IS_RUNNING extra of each RECEIVER_NOTIFICATION broadcast in send order, with
   * false when the extra is absent.
   */
  private List<Boolean> runningBroadcasts()
  {
    List<Boolean> running = new ArrayList<>();
    for (Intent intent : shadowOf(mApp).getBroadcastIntents())
      if (FglRun.RECEIVER_NOTIFICATION.equals(intent.getAction()))
        running.add(intent.getBooleanExtra(FglRun.IS_RUNNING, false));
    return running;
  }

  private static void send(Messenger messenger, int what) throws RemoteException
  {
    messenger.send(Message.obtain(null, what));
    // Messages are handled on the main looper, and idling it runs them before the caller's
    // assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aFullStartRunsTheDvmUntilItEnds() throws Exception
  {
    // Raised to DEBUG so debug log lines such as the registration message are recorded. It is set
    // back to WARN in finally.
    Log.LOG_LEVEL = android.util.Log.DEBUG;
    File program = new File("../stubs/programs/demo.prog").getCanonicalFile();
    // Port 0 picks a free port, with a backlog of 1 on loopback only. The FGLSERVER environment
    // entry passes that address to the program.
    try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
    {
      ServiceController<HostedFglRun> controller = Robolectric.buildService(HostedFglRun.class,
          start(program.getParent(), program.getName(), 42, "FGLSERVER=127.0.0.1:" + server.getLocalPort()));
      // Flags 0 and start id 1.
      FglRun fglRun = controller.create().startCommand(0, 1).get();

      // Bound to the connectivity service, which read the connection id through the callback.
      assertEquals("FGLRUN", HostedFglRun.sBound.get(0).getStringExtra("TYPE"));
      assertEquals(ConnectivityService.class.getName(), HostedFglRun.sBound.get(0).getComponent().getClassName());
      boolean registered = false;
      // Scans every line under the tag for the exact message with id 42, which proves the id went
      // from the intent through the callback.
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG))
        registered |= item.msg.equals("[MONITOR] FglRun registered for connection #42");
      assertTrue(registered);

      NotificationManager notifications = (NotificationManager) mApp.getSystemService(Service.NOTIFICATION_SERVICE);
      assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(FglRun.CHANNEL_ID).getImportance());
      assertEquals(R.drawable.deploy_package_status_icon, fglRun.getNotification().getSmallIcon().getResId());
      assertEquals(FglRun.CHANNEL_ID, fglRun.getNotification().getChannelId());

      // The stand-in DVM runs the program and connects: its meta arrives as the first chunk.
      Socket dvm = server.accept();
      DataInputStream in = new DataInputStream(dvm.getInputStream());
      // A chunk is one type byte, then a big-endian int length, then that many bytes, here UTF-8
      // text starting with "meta Connection".
      assertEquals('A', in.readByte());
      byte[] meta = new byte[in.readInt()];
      in.readFully(meta);
      assertTrue(new String(meta, "UTF-8").startsWith("meta Connection"));
      // Exactly one running broadcast has been sent so far, with IS_RUNNING true.
      assertEquals(Arrays.asList(true), runningBroadcasts());
      assertEquals(fglRun, FglRun.getContext());

      // A second start while it runs is refused; the service, and so the running VM, is not stopped.
      controller.withIntent(start(program.getParent(), program.getName(), 43)).startCommand(0, 2);
      assertEquals(mApp.getString(R.string.vm_already_running), latestToast());
      assertFalse(shadowOf(fglRun).isStoppedBySelf());

      // Messages of bound clients.
      Messenger messenger = new Messenger(fglRun.onBind(new Intent()));
      send(messenger, FglRun.ATTACH_DEBUGGER);
      assertTrue(ShadowFglRun.isDebuggerAttached());
      assertEquals(mApp.getString(R.string.debugger_attached), latestToast());
      send(messenger, FglRun.INTERRUPT_DEBUGGER);
      assertEquals(1, ShadowFglRun.getInterrupts());
      send(messenger, FglRun.DETACH_DEBUGGER);
      assertFalse(ShadowFglRun.isDebuggerAttached());
      assertEquals(mApp.getString(R.string.debugger_detached), latestToast());
      send(messenger, FglRun.START_FOREGROUND);
      assertEquals(fglRun.getNotification(), shadowOf(fglRun).getLastForegroundNotification());
      send(messenger, FglRun.STOP_FOREGROUND);
      assertTrue(shadowOf(fglRun).isForegroundStopped());
      int debuggerBroadcasts = 0;
      for (Intent intent : shadowOf(mApp).getBroadcastIntents())
        if ("com.torberex.gma.vm.connection.DebugConnection.BROADCAST_RECEIVER_DEBUGGER".equals(intent.getAction()))
          debuggerBroadcasts++;
      // The count covers every broadcast with this action sent since the test began, expected to
      // be 5 after the five messages above.
      assertEquals(5, debuggerBroadcasts);

      // The program ends: IS_RUNNING false, then the process would exit.
      int exits = ExitGuard.getExits();
      // Closing the socket ends the program's connection. Each thread named FglRun.main is then
      // joined for up to 10 seconds, so the checks below run after the run loop has finished.
      dvm.close();
      for (Thread thread : Thread.getAllStackTraces().keySet())
        if ("FglRun.main".equals(thread.getName()))
          thread.join(10000);
      // A running broadcast of true followed by one of false, the context cleared, and exactly one
      // more exit.
      assertEquals(Arrays.asList(true, false), runningBroadcasts());
      assertNull(FglRun.getContext());
      assertEquals(exits + 1, ExitGuard.getExits());
    }
    finally
    {
      Log.LOG_LEVEL = android.util.Log.WARN;
    }
  }

  @Test
  public void stopEndsTheProcess() throws Exception
  {
    FglRun fglRun = Robolectric.buildService(HostedFglRun.class).create().get();
    try
    {
      // STOP exits with status 0, which surfaces as ExitGuard.ExitException thrown from send. If
      // send returns normally, the test fails.
      send(new Messenger(fglRun.onBind(new Intent())), FglRun.STOP);
      fail();
    }
    catch (ExitGuard.ExitException e)
    {
      assertEquals(0, e.status);
    }
  }

  @Test
  public void aNullIntentOnlyStops()
  {
    FglRun fglRun = Robolectric.buildService(HostedFglRun.class).create().get();
    // A null intent returns START_NOT_STICKY and stops the service, with no toast and no binding.
    assertEquals(Service.START_NOT_STICKY, fglRun.onStartCommand(null, 0, 1));
    assertTrue(shadowOf(fglRun).isStoppedBySelf());
    assertNull(ShadowToast.getLatestToast());
    assertTrue(HostedFglRun.sBound.isEmpty());
  }

  @Test
  public void aStartWithoutPathNameOrConnectionIdIsRefused()
  {
    // Each intent lacks exactly one of path, name or connection id, and each builds a fresh
    // service that shows the same toast and stops itself.
    for (Intent intent : new Intent[] { start(null, "demo.prog", 1), start("/apps", null, 1), start("/apps", "demo.prog", -1) })
    {
      FglRun fglRun = Robolectric.buildService(HostedFglRun.class, intent).create().startCommand(0, 1).get();
      assertEquals(mApp.getString(R.string.incomplete_application_information), latestToast());
      assertTrue(shadowOf(fglRun).isStoppedBySelf());
    }
    assertTrue(HostedFglRun.sBound.isEmpty());
    assertNull(FglRun.getContext());
  }

  @Test
  public void callbacksRegisterThroughBinderTransactions() throws Exception
  {
    // A one-element array so the anonymous stub can count how often the service asks for the
    // connection id.
    final int[] asked = { 0 };
    IFglRunServiceCallback callback = IFglRunServiceCallback.Stub.asInterface(new RemoteBinder(new IFglRunServiceCallback.Stub()
    {
      @Override
      public long getConnectionId()
      {
        asked[0]++;
        return 7;
      }
    }));
    // The TYPE extra FGLRUN is what makes onBind return this service's binder, as the null result
    // for a bare intent at the end shows.
    IFglRunService service = IFglRunService.Stub.asInterface(new RemoteBinder(mConnectivity.onBind(new Intent().putExtra("TYPE", "FGLRUN"))));
    assertFalse(service instanceof IFglRunService.Stub);
    assertFalse(callback instanceof IFglRunServiceCallback.Stub);

    service.registerCallback(callback);
    int afterRegister = asked[0];
    // Registering asks the callback for its connection id at least once, and unregistering asks
    // again.
    assertTrue(afterRegister > 0);
    service.unregisterCallback(callback);
    assertTrue(asked[0] > afterRegister);
    assertNull(mConnectivity.onBind(new Intent()));
  }

  @Test
  public void chunkOfUnknownTypeIsRefusedBeforeItsLengthIsRead() throws Exception
  {
    try
    {
      // The stream holds only the type byte 'o' (111). Reading a length first would hit end of
      // stream instead of reporting the unknown type.
      DvmChunk.read(new ByteArrayInputStream(new byte[] { 'o' }), "UTF-8");
      fail();
    }
    catch (IOException e)
    {
      assertEquals("Unknown chunk type 111", e.getMessage());
    }
  }
}
