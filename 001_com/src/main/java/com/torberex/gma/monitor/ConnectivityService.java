package com.torberex.gma.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.torberex.gma.client.cache.FglResourcesCacheManager;
import com.torberex.gma.core.IFglRunService;
import com.torberex.gma.core.IFglRunServiceCallback;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.FglRun;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Owns the DVM connections. A start intent with a URL opens an HTTP connection; one with
 * FglRun.APPLICATION_PATH/APPLICATION_NAME runs the program in the embedded DVM, which connects
 * back to a loopback port. Remote DVMs connect to the port of the setting
 * "settings_remote_dvm_port" (6400 by default). FglRun binds with TYPE=FGLRUN.
 */
public class ConnectivityService extends Service
{
  private static ConnectivityService                    sInstance;
  private static final AtomicLong                       ID                 = new AtomicLong();

  private final Map<Long, AbstractDvmConnection>        mConnections       = new ConcurrentHashMap<>();
  private final Map<Long, IFglRunServiceCallback>       mFglRunCallbacks   = new HashMap<>();
  private final ArrayList<ServerSocket>                 mServerSockets     = new ArrayList<>();
  private FglResourcesCacheManager                      mFglResourcesCacheManager;

  private final IFglRunService.Stub                     mFglRunBinder      = new IFglRunService.Stub()
  {
    @Override
    public void registerCallback(IFglRunServiceCallback cb) throws RemoteException
    {
      Log.d("[MONITOR] FglRun registered for connection #", cb.getConnectionId());
      mFglRunCallbacks.put(cb.getConnectionId(), cb);
    }

    @Override
    public void unregisterCallback(IFglRunServiceCallback cb) throws RemoteException
    {
      mFglRunCallbacks.remove(cb.getConnectionId());
    }
  };

  public static ConnectivityService getInstance()
  {
    return sInstance;
  }

  public FglResourcesCacheManager getFglResourcesCacheManager()
  {
    return mFglResourcesCacheManager;
  }

  public static long nextConnectionId()
  {
    return ID.incrementAndGet();
  }

  public AbstractDvmConnection getConnection(long id)
  {
    return mConnections.get(id);
  }

  public void addConnection(AbstractDvmConnection connection)
  {
    mConnections.put(connection.getId(), connection);
  }

  public void removeConnection(AbstractDvmConnection connection)
  {
    mConnections.remove(connection.getId());
    Path.deleteApplicationCacheFolders(this, connection.getId());
  }

  @Override
  public void onCreate()
  {
    Log.v("public void onCreate()");
    super.onCreate();
    sInstance = this;
    mFglResourcesCacheManager = new FglResourcesCacheManager(Path.getPrivateFglResourcesCachePath(this));
    int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("settings_remote_dvm_port", "6400"));
    listen(port, null, 0);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.v("public int onStartCommand(intent='", intent, "', flags='", flags, "', startId='", startId, "')");
    if (intent != null && intent.getData() != null)
    {
      new HttpDvmConnection(this, intent.getData()).start(null, null);
    }
    else if (intent != null && intent.hasExtra(FglRun.APPLICATION_PATH))
    {
      long id = nextConnectionId();
      ServerSocket serverSocket = listen(0, InetAddress.getLoopbackAddress(), id);
      if (serverSocket != null)
      {
        Intent fglRun = new Intent(this, FglRun.class);
        fglRun.putExtra(FglRun.CONNECTION_ID, id);
        fglRun.putExtra(FglRun.APPLICATION_PATH, intent.getStringExtra(FglRun.APPLICATION_PATH));
        fglRun.putExtra(FglRun.APPLICATION_NAME, intent.getStringExtra(FglRun.APPLICATION_NAME));
        fglRun.putStringArrayListExtra(FglRun.ENVIRONMENT, new ArrayList<>(Arrays.asList(
            "FGLSERVER=127.0.0.1:" + serverSocket.getLocalPort(), "FGL_DVM_MODE=client")));
        Path.createApplicationCacheFolders(this, id);
        Path.createVMLogsCacheFolder(this, id);
        startService(fglRun);
      }
    }
    return START_NOT_STICKY;
  }

  /**
   * Accepts DVM connections on a thread: the embedded DVM's single one (connection id given), or
   * any number of remote ones (id 0).
   */
  private ServerSocket listen(int port, InetAddress address, final long id)
  {
    Log.v("private ServerSocket listen(port='", port, "', address='", address, "', id='", id, "')");
    final ServerSocket serverSocket;
    try
    {
      serverSocket = new ServerSocket(port, 50, address);
    }
    catch (IOException e)
    {
      Log.e("[MONITOR] Unable to listen on port ", port, " ", e);
      return null;
    }
    mServerSockets.add(serverSocket);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          do
          {
            Socket socket = serverSocket.accept();
            Log.d("[MONITOR] DVM connected from ", socket.getRemoteSocketAddress());
            if (id == 0)
              new RemoteDvmConnection(ConnectivityService.this, nextConnectionId(), socket);
            else
              new StreamDvmConnection(ConnectivityService.this, id, socket);
          }
          while (id == 0);
          serverSocket.close();
        }
        catch (IOException e)
        {
          Log.d("[MONITOR] Stopped listening on ", serverSocket, " ", e);
        }
      }
    }, "ConnectivityService port " + serverSocket.getLocalPort()).start();
    return serverSocket;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    Log.v("public IBinder onBind(intent='", intent, "')");
    return "FGLRUN".equals(intent.getStringExtra("TYPE")) ? mFglRunBinder : null;
  }

  @Override
  public void onDestroy()
  {
    Log.v("public void onDestroy()");
    for (ServerSocket serverSocket : mServerSockets)
    {
      try
      {
        serverSocket.close();
      }
      catch (IOException e)
      {
        Log.e(e);
      }
    }
    sInstance = null;
    super.onDestroy();
  }
}
