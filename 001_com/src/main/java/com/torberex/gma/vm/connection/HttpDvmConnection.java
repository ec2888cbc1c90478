/*
 * Connects to a DVM hosted behind an HTTP application server. The constructor splits the
 * application URL into protocol, host, port, path prefix and application name. start either opens
 * the session on a pool thread (startSession) or, for a child task, posts a poll on the handler.
 * Each data exchange is a new HttpDvmRequest, and mCurrentRequest is set through
 * setCurrentRequest. Writes that arrive while mCurrentRequest is set wait in mPendingWrites, and
 * handleMessage sends the next one, or a poll, when HTTP_REQUEST_ENDED arrives. Received lines are
 * posted as AUI messages and counted in mReceivedLines, and a keep-alive ping repeats until
 * onClosed removes it.
 */
package com.torberex.gma.vm.connection;

import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.HttpDvmRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A DVM behind the application server, reached with one HttpDvmRequest at a time (interrupts and
 * pings go at once). The session starts with a POST to {prefix}/ua/r/{application}.
 */
public class HttpDvmConnection extends AbstractDvmConnection
{
  /**
   * Connect timeout for the session POST, also returned by getConnectionTimeoutMillis.
   */
  private static final int    CONNECTION_TIMEOUT_MILLIS = 30000;

  /**
   * Connections built from a parent reuse the parent's pool, so a session and its tasks share one
   * executor.
   */
  public final Executor       mThreadPoolExecutor;

  private final String        mProtocol;
  private final String        mHost;
  private final int           mPort;
  private final String        mPathPrefix;
  private final String        mApplicationName;
  /**
   * Read from the X-TorbeRex-Id header by startSession, or copied from the parent; null before
   * either happens.
   */
  private String              mGasSessionId;
  /**
   * Seconds between pings, from X-TorbeRex-Timeout; 0 when the header is absent, in which case no
   * ping is ever scheduled.
   */
  private int                 mKeepAliveTimeout;
  private String              mWebComponentUri;
  /**
   * Parsed from taskId in start for a child connection; stays 0 for the session's own connection.
   */
  private int                 mAppId;
  /**
   * Incremented before each data request or poll; interrupts and pings reuse the current value
   * instead of taking a new one.
   */
  private int                 mPageId;
  /**
   * AUI messages handled since the last HTTP_REQUEST_ENDED; a count of zero there triggers a poll.
   */
  private int                 mReceivedLines;
  private HttpDvmRequest      mCurrentRequest;
  /**
   * Each entry is {type, data, isUserActivity}, taken oldest first by handleMessage once no
   * request is current.
   */
  private final List<Object[]> mPendingWrites = new ArrayList<>();
  /**
   * Synchronized because addRaisedException runs on the pool thread in startSession as well as on
   * other threads.
   */
  private final List<Exception> mRaisedExceptions = Collections.synchronizedList(new ArrayList<Exception>());

  private final Runnable      mPing = new Runnable()
  {
    @Override
    public void run()
    {
      // A run already queued when the connection closes does nothing and does not reschedule.
      if (!mClosed)
      {
        // Skipped while a request is under way, since that exchange already keeps the session
        // busy; the timer still reschedules.
        if (mCurrentRequest == null)
          pushRequestToGAS(DvmChunk.Type.PING, null, mPageId, false, 0);
        // With mKeepAliveTimeout 30, the next run comes 30000 ms later; the 1000L keeps the
        // product in long arithmetic.
        mHandler.postDelayed(this, mKeepAliveTimeout * 1000L);
      }
    }
  };

  /**
   * @param url the application's address: {protocol}://{host}:{port}{prefix}/ua/r/{application}
   */
  public HttpDvmConnection(ConnectivityService service, Uri url)
  {
    super(service, ConnectivityService.nextConnectionId());
    Log.v("public HttpDvmConnection(service='", service, "', url='", url, "')");
    mThreadPoolExecutor = Executors.newCachedThreadPool();
    mProtocol = url.getScheme();
    mHost = url.getHost();
    // Without an explicit port, "https" gives 443 and any other scheme gives 80.
    mPort = url.getPort() != -1 ? url.getPort() : ("https".equals(mProtocol) ? 443 : 80);
    String path = url.getPath();
    // Example: path "/app/ua/r/demo" gives index 4, prefix "/app" and name "demo" (from 4 + 6 =
    // 10). Path "/x/demo" has no marker, so the prefix is "" and the name is "demo", taken after
    // the last slash.
    int index = path.indexOf("/ua/r/");
    mPathPrefix = index < 0 ? "" : path.substring(0, index);
    mApplicationName = path.substring(index < 0 ? path.lastIndexOf('/') + 1 : index + "/ua/r/".length());
  }

  /**
   * A connection for a new task of the parent's session; start(parent, taskId) gives its app id.
   */
  public HttpDvmConnection(HttpDvmConnection parent)
  {
    // The parent's service is reused, but the connection gets a fresh id.
    super(parent.mService, ConnectivityService.nextConnectionId());
    Log.v("public HttpDvmConnection(parent='", parent, "')");
    mThreadPoolExecutor = parent.mThreadPoolExecutor;
    mProtocol = parent.mProtocol;
    mHost = parent.mHost;
    mPort = parent.mPort;
    mPathPrefix = parent.mPathPrefix;
    mApplicationName = parent.mApplicationName;
    // Session id, keep-alive and web component are copied so the child addresses the same server
    // session; mPageId starts again from 0.
    mGasSessionId = parent.mGasSessionId;
    mKeepAliveTimeout = parent.mKeepAliveTimeout;
    mWebComponentUri = parent.mWebComponentUri;
  }

  /**
   * Starts the session (parent null), or the task taskId of the parent's session by polling it.
   */
  public void start(HttpDvmConnection parent, final String taskId)
  {
    Log.v("public void start(parent='", parent, "', taskId='", taskId, "')");
    if (parent != null)
    {
      // taskId must be numeric; otherwise Integer.parseInt throws out of start before anything is
      // posted.
      mAppId = Integer.parseInt(taskId);
      // Posted to the handler so mPageId is changed on the same thread that runs handleMessage.
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          pushRequestToGAS(DvmChunk.Type.AUI, null, ++mPageId, false, 0);
        }
      });
      return;
    }
    // The session POST blocks on the network, so it runs on the pool rather than on the caller's
    // thread.
    mThreadPoolExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        startSession();
      }
    });
  }

  private void startSession()
  {
    Log.v("private void startSession()");
    try
    {
      URL url = new URL(mProtocol, mHost, mPort, mPathPrefix + "/ua/r/" + mApplicationName);
      HttpRequests.Builder request = new HttpRequests.Builder(this, url).setMethod(HttpRequests.Method.POST).setUseCache(false)
          .setDoInput(true).setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
      HttpURLConnection connection = request.connect();
      Charset charset = getCharsetFromContentType(connection.getContentType());
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
      // All headers are read before the error check, so a failed start still leaves whatever
      // values the server sent.
      mGasSessionId = connection.getHeaderField("X-TorbeRex-Id");
      String timeout = connection.getHeaderField("X-TorbeRex-Timeout");
      // A non-numeric value throws NumberFormatException, which the catch below treats like any
      // other failure.
      mKeepAliveTimeout = timeout == null ? 0 : Integer.parseInt(timeout.trim());
      mWebComponentUri = connection.getHeaderField("X-TorbeRex-WebComponent");
      String error = connection.getHeaderField("X-TorbeRex-Error");
      // A missing session id fails even without an error header; the exception message is then
      // null, so the toast shows the plain text.
      if (error != null || mGasSessionId == null)
        throw new ProtocolException(error);
      Log.d("[VM][HTTP] Session ", mGasSessionId, " started, keep-alive ", mKeepAliveTimeout, "s");
      String line;
      while ((line = reader.readLine()) != null)
      {
        // readLine strips line ends, so "\n" is restored; each body line becomes its own AUI
        // message.
        postMessage(Message.obtain(null, DvmChunk.Type.AUI.getByte(), line + "\n"));
      }
      reader.close();
      // The first ping is scheduled only after the whole body has been read.
      if (mKeepAliveTimeout > 0)
        mHandler.postDelayed(mPing, mKeepAliveTimeout * 1000L);
    }
    catch (Exception e)
    {
      Log.e(e);
      addRaisedException(e);
      // The toast and onClosed must run on the handler thread, not on the pool thread that caught
      // the failure.
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          String text = mService.getString(R.string.unable_to_contact_the_server);
          // The server's detail is appended only for a ProtocolException with a message, which
          // here comes from X-TorbeRex-Error; other failures show the base text.
          Boast.makeText(mService, e instanceof ProtocolException && e.getMessage() != null ? text + ": " + e.getMessage() : text, Toast.LENGTH_LONG).show();
          onClosed();
        }
      });
    }
  }

  @Override
  protected void write(DvmChunk.Type type, String data, boolean isUserActivity)
  {
    Log.v("protected void write(type='", type, "', data='", data, "', isUserActivity='", isUserActivity, "')");
    // Writes after close are silently dropped.
    if (mClosed)
      return;
    // Interrupts and pings skip the queue: they go at once with no data and the current page id.
    if (type == DvmChunk.Type.INTERRUPT || type == DvmChunk.Type.PING)
    {
      pushRequestToGAS(type, null, mPageId, isUserActivity, 0);
    }
    else if (mCurrentRequest != null)
    {
      // Queued rather than sent, so that data requests stay one at a time.
      mPendingWrites.add(new Object[] { type, data, isUserActivity });
    }
    else
    {
      pushRequestToGAS(type, data, ++mPageId, isUserActivity, 0);
    }
  }

  public void pushRequestToGAS(DvmChunk.Type type, String data, int pageId, boolean isUserActivity, int retryTimeIndex)
  {
    Log.v("public void pushRequestToGAS(type='", type, "', data='", data, "', pageId='", pageId, "', isUserActivity='", isUserActivity, "', retryTimeIndex='", retryTimeIndex, "')");
    // The instance is not kept here; its constructor receives this connection and all request
    // parameters.
    new HttpDvmRequest(this, type, data, pageId, isUserActivity, retryTimeIndex);
  }

  /**
   * After a data request: the next waiting write goes out; when the answer held no line, a poll
   * fetches the DVM's output.
   */
  @Override
  public boolean handleMessage(Message msg)
  {
    if (msg.what == DvmChunk.Type.AUI.getByte())
    {
      mReceivedLines++;
    }
    else if (msg.what == HttpDvmRequest.HTTP_REQUEST_ENDED)
    {
      Log.v("public boolean handleMessage(msg='", msg, "')");
      // Queued writes and polls wait while mCurrentRequest is still set.
      if (!mClosed && mCurrentRequest == null)
      {
        if (!mPendingWrites.isEmpty())
        {
          Object[] write = mPendingWrites.remove(0);
          // The page id advances only when the queued write is actually sent, not when it was
          // queued.
          pushRequestToGAS((DvmChunk.Type) write[0], (String) write[1], ++mPageId, (Boolean) write[2], 0);
        }
        else if (mReceivedLines == 0)
        {
          // An answer that held no line leads to a poll; an answer with lines and no queued write
          // leads to no new request.
          pushRequestToGAS(DvmChunk.Type.AUI, null, ++mPageId, false, 0);
        }
      }
      // Reset after every ended request, even when closed or still busy, so each request's lines
      // are counted alone.
      mReceivedLines = 0;
      return true;
    }
    // Any message other than the two handled here goes to the base class.
    return super.handleMessage(msg);
  }

  @Override
  public String getApplicationURBaseUri()
  {
    return mProtocol + "://" + mHost + ":" + mPort + mPathPrefix + "/ua/w/gbc";
  }

  /**
   * @return the charset named by a content type such as "text/plain;charset=UTF-8", else the
   * connection encoding.
   */
  public static Charset getCharsetFromContentType(String contentType)
  {
    if (contentType != null)
    {
      for (String parameter : contentType.split(";"))
      {
        // Limit 2 keeps a value that itself contains "=" whole.
        String[] pair = parameter.trim().split("=", 2);
        // Example: "text/html; charset=\"ISO-8859-1\"" trims to charset="ISO-8859-1", and the
        // quotes are removed before the lookup; the name is matched case-insensitively.
        if (pair.length == 2 && pair[0].equalsIgnoreCase("charset") && Charset.isSupported(pair[1].replace("\"", "")))
        {
          return Charset.forName(pair[1].replace("\"", ""));
        }
      }
    }
    // Used for a null content type, no charset parameter, or a charset the platform does not
    // support.
    return Charset.forName(getEncoding());
  }

  public void setCurrentRequest(HttpDvmRequest request)
  {
    mCurrentRequest = request;
  }

  public void addRaisedException(Exception e)
  {
    Log.e("[VM][HTTP] Connection #", mId, " raised ", e);
    // Errors are logged and kept; nothing in this class reads mRaisedExceptions back.
    mRaisedExceptions.add(e);
  }

  @Override
  public void onClosed()
  {
    super.onClosed();
    // Stops future pings; a run already posted still ends on the mClosed check.
    mHandler.removeCallbacks(mPing);
  }

  public String getGasSessionId()
  {
    return mGasSessionId;
  }

  public int getKeepAliveTimeout()
  {
    return mKeepAliveTimeout;
  }

  public String getWebComponentUri()
  {
    return mWebComponentUri;
  }

  public int getAppId()
  {
    return mAppId;
  }

  public String getPathPrefix()
  {
    return mPathPrefix;
  }

  public String getProtocol()
  {
    return mProtocol;
  }

  public String getHost()
  {
    return mHost;
  }

  public int getPort()
  {
    return mPort;
  }

  public int getConnectionTimeoutMillis()
  {
    return CONNECTION_TIMEOUT_MILLIS;
  }
}
