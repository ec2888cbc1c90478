/*
 * Sends one chunk to the GAS over HTTP on a background thread and turns the reply into Message
 * objects that are posted to the owning HttpDvmConnection. The constructor starts the task itself.
 * doInBackground builds the URL for the chunk type, waits before a retry, POSTs the data and then
 * splits the reply body into newline-terminated AUI messages, adding more messages for the
 * X-TorbeRex response headers. onPostExecute runs after that and either posts the messages, closes
 * the connection on a fatal error, or schedules a new request with the next retry index for I/O
 * errors. The connection's current-request slot is set by the constructor and cleared once the
 * result has been handled.
 */
package com.torberex.gma.vm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk.Type;
import com.torberex.gma.vm.android.HttpRequestExceptionPopupActivity;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class HttpDvmRequest extends AsyncTask<Void, Void, List<Message>> {

  /**
   * Message "what" codes posted next to the chunk-type bytes; ENDED is added after every non-PING
   * request, CLOSE and ERROR come from response headers.
   */
  public static final int HTTP_REQUEST_ERROR = 2000;
  public static final int HTTP_REQUEST_CLOSE = 2001;
  public static final int HTTP_REQUEST_ENDED = 2002;

  /**
   * Shared across all instances so each request gets a distinct id for log lines.
   */
  private static final AtomicInteger ID = new AtomicInteger();

  /**
   * Delay in seconds before each retry, indexed by mRetryTimeIndex; index 0 is the first attempt
   * with no wait, index 4 waits 2 s, and the last index 9 waits 4 s, after which no further retry
   * is scheduled.
   */
  private static final int[] HTTP_RETRY = new int[] { 0, 1, 1, 1, 2, 2, 2, 4, 4, 4 };

  private final HttpDvmConnection mConnection;

  public final Type mType;

  public String mData;

  public final int mPageId;

  public final boolean mIsUserActivity;

  private final int mRetryTimeIndex;

  private final int mId;

  /**
   * Set by the background thread and read in onPostExecute to pick between closing, retrying or
   * posting.
   */
  private Exception mError = null;

  public HttpDvmRequest(final HttpDvmConnection connection, final Type type, final String data, final int pageId, final boolean isUserActivity,
                               final int retryTimeIndex) {
    Log.v("public HttpDvmRequest(connection='", connection, "', type='", type, "', data='", data, "', pageId='", pageId, "', isUserActivity='", isUserActivity, "', retryTimeIndex='", retryTimeIndex, "')");

    mId = ID.incrementAndGet();
    Log.d("[VM][HTTP] ID=", mId, " - Created HTTP dvm request");

    mConnection = connection;
    mType = type;
    mData = data;
    mPageId = pageId;
    mIsUserActivity = isUserActivity;
    mRetryTimeIndex = retryTimeIndex;

    // INTERRUPT and PING requests do not take the connection's current-request slot, so they can
    // run next to an ongoing request; postExecution skips clearing the slot for them too.
    if (type == Type.INTERRUPT) {
      Log.d("[VM][HTTP] ID=", mId, " - Sending interrupt");
    } else if (type == Type.PING) {
      Log.d("[VM][HTTP] ID=", mId, " - Sending ping");
    } else {
      mConnection.setCurrentRequest(this);

      if (isPollRequest()) {
        Log.d("[VM][HTTP] ID=", mId, " - Sending poll request to GAS #", mConnection.getId(), " - no data to send", (HTTP_RETRY[mRetryTimeIndex] > 0) ? " - retry " + HTTP_RETRY[mRetryTimeIndex] : "");
      } else {
        Log.d("[VM][HTTP] ID=", mId, " - Starting a new data request ", type, (mData != null) ? " '" + mData + "'" : "", (HTTP_RETRY[mRetryTimeIndex] > 0) ? " - retry " + HTTP_RETRY[mRetryTimeIndex] : "");
      }
    }

    // The task is started as soon as it is built, so the fields above must all be set before this
    // line.
    executeOnExecutor(mConnection.mThreadPoolExecutor);
  }

  @Override
  protected List<Message> doInBackground(final Void... params) {
    Log.v("protected doInBackground(params='", params, "')");

    Log.d("[VM][HTTP] ID=", mId, " - Executing http request in background");
    final List<Message> localMessages = new ArrayList<>();
    String query = mConnection.getPathPrefix();

    try {
      URL url;
      byte[] data = null;

      // PING and CLOSE are never delayed; for other types a retry sleeps HTTP_RETRY[index]
      // seconds, for example index 7 sleeps 4000 ms on the executor thread.
      if (mType != Type.PING && mType != Type.CLOSE && isRetransmission()) {
        final int millis = HTTP_RETRY[mRetryTimeIndex] * 1000;
        Log.d("[VM][HTTP] ID=", mId, " - Waiting ", millis, "ms before starting HTTP request");
        Thread.sleep(millis);
      }

      switch (mType) {
        case RAW:
        case AUI:
          query += "/ua/sua/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId() + "&pageId=" + mPageId;
          break;
        case PING:
          query += "/ua/ping/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
          break;
        case INTERRUPT:
          query += "/ua/interrupt/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
          break;
        case CLOSE:
          query += "/ua/close/" + mConnection.getGasSessionId() + "?appId=" + mConnection.getAppId();
          break;
      }

      // With a non-null prefix the switch always yields a string, so this only triggers when the
      // prefix is null and the type matches no case above.
      if (query == null) {
        final String message = "Unable to create a request for message type '" + mType.toString() + "'";
        mError = (new Exception(message));

        Log.e(message);
        return Collections.emptyList();
      }

      url = new URL(mConnection.getProtocol(), mConnection.getHost(), mConnection.getPort(), query);

      final Map<String, String> requestProperties = new HashMap<>();

      requestProperties.put("User-Agent", "GMA");
      requestProperties.put("Accept", "text/plain");
      requestProperties.put("Accept-Encoding", "gzip");

      // Only non-user requests are marked with the header; user activity is signalled by its
      // absence.
      if (!isUserActivity()) {
        Log.d("[VM][HTTP] ID=", mId, " - Request isn't a user activity");
        requestProperties.put("X-TorbeRex-User-Activity", "no");
      }

      // AUI data is wrapped in an event line carrying the connection's command counter, which is
      // read and then incremented, so the first AUI send uses the current value; other types send
      // their data unchanged.
      if (mData != null) {
        String fullDataFormat = (mType == Type.AUI ? "event _om " + mConnection.mCommandId++ + "{}{" + mData + "}\n" : mData);

        data = fullDataFormat.getBytes(AbstractDvmConnection.getEncoding());
      }

      if (data != null) {
        requestProperties.put("Content-Type", "text/plain;charset=" + AbstractDvmConnection.getEncoding());
        requestProperties.put("Content-Length", Integer.toString(data.length));
      }

      final long t = System.currentTimeMillis();
      Log.d("[VM][HTTP] ID=", mId, " - Starting new HTTP connection #" + mConnection.getId() + " to ", url);

      final HttpRequests.Builder request;
      final HttpURLConnection connection;

      try {
        request = new HttpRequests.Builder(mConnection, url)
            .setMethod(HttpRequests.Method.POST)
            .setFollowRedirects(true)
            .setUseCache(false)
            .setDoInput(true)
            .setDoOutput(true)
            .setRequestProperties(requestProperties)
            .setConnectTimeout(mConnection.getConnectionTimeoutMillis());

        connection = request.connect();
      } catch (final HttpRequests.CertificateNotAllowedException e) {
        Log.d("Stopping HTTP connection: certificate not allowed");
        return Collections.emptyList();
      }

      // The body must be fully written and the stream closed before reading the response.
      if (data != null) {
        final OutputStream out = connection.getOutputStream();
        out.write(data);
        out.close();
      }

      request.printResponseData(connection);
      final InputStream in = connection.getInputStream();
      final String headerContentEncoding = connection.getContentEncoding();
      final BufferedReader reader;
      final Charset charset = HttpDvmConnection.getCharsetFromContentType(connection.getContentType());

      // Only an exact "gzip" Content-Encoding is unwrapped; the charset comes from the
      // Content-Type header.
      if (headerContentEncoding != null && headerContentEncoding.equals("gzip")) {
        reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), charset));
      } else {
        reader = new BufferedReader(new InputStreamReader(in, charset));
      }

      final long duration = System.currentTimeMillis() - t;
      Log.d("[VM][HTTP] ID=", mId, " - Got GAS answer #" + mConnection.getId() + ": Headers " + NetHelper.formatHeaders(connection.getHeaderFields()) + ": Duration " + duration + "ms");
      int c;

      StringBuilder builder = new StringBuilder();
      // Characters are collected until a newline, and each complete line, newline included,
      // becomes one AUI message; text after the last newline is dropped.
      while ((c = reader.read()) != -1) {
        builder = builder.append((char) c);

        if (c == '\n') {
          final String messageStr = builder.toString();
          Log.d("[VM][HTTP] ID=", mId, " - Got AUI #", mConnection.getId(), ": ", messageStr);
          localMessages.add(Message.obtain(null, Type.AUI.getByte(), messageStr));
          builder = new StringBuilder();
        }
      }

      in.close();

      // Sends a handled close message
      final String headerClose = connection.getHeaderField("X-TorbeRex-Closed");

      // A "true" value yields a CLOSE chunk followed by HTTP_REQUEST_CLOSE; any other value is
      // ignored.
      if (headerClose != null) {
        if (headerClose.equals("true")) {
          Log.d("[VM][HTTP] ID=", mId, " - Got HTTP header X-TorbeRex-Closed");
          localMessages.add(Message.obtain(null, Type.CLOSE.getByte()));
          localMessages.add(Message.obtain(null, HTTP_REQUEST_CLOSE, true));
        }
      }

      final String headerError = connection.getHeaderField("X-TorbeRex-Error");

      // A non-empty error header also closes the session, carrying the header text in the
      // HTTP_REQUEST_ERROR message.
      if (headerError != null && !headerError.isEmpty()) {
        Log.d("[VM][HTTP] ID=", mId, " - Got HTTP header X-TorbeRex-Error with value '" + headerError + "'");
        localMessages.add(Message.obtain(null, Type.CLOSE.getByte()));
        localMessages.add(Message.obtain(null, HTTP_REQUEST_ERROR, headerError));
      }

      final String taskId = connection.getHeaderField("X-TorbeRex-NewTask");

      // The header asks for a second task; a new HttpDvmConnection built from this one is started
      // with the given task id.
      if (taskId != null) {
        Log.d("[VM][HTTP] ID=", mId, " - Got HTTP header X-TorbeRex-NewTask");
        new HttpDvmConnection(mConnection).start(mConnection, taskId);
      }
    } catch (final Exception e) {
      Log.e(e);
      mError = e;
    }

    // ENDED is added even after an error, but onPostExecute drops the whole list when it retries.
    if (mType != Type.PING) {
      localMessages.add(Message.obtain(null, HTTP_REQUEST_ENDED));
    }

    return localMessages;
  }

  @Override
  protected void onPostExecute(final List<Message> messages) {
    Log.v("protected void onPostExecute(messages='", messages, "')");

    // Results arriving after the connection was closed are discarded.
    if (messages == null || mConnection == null || mConnection.isClosed()) {
      return;
    }

    if (mType != Type.PING && mType != Type.CLOSE) {
      if (mError != null) {
        // Non-I/O errors and FileNotFoundException, which HttpURLConnection throws for error
        // status codes such as 404, close the connection, and the collected messages plus a CLOSE
        // chunk are still posted below.
        if (!(mError instanceof IOException) || (mError instanceof FileNotFoundException)) {
          messages.add(Message.obtain(null, Type.CLOSE.getByte()));
          mConnection.addRaisedException(mError);
          mConnection.onClosed();
        } else {
          Log.d("[VM][HTTP] ID=", mId, " - " + mError.getMessage());

          // The slot is cleared before the new request is pushed, since the new request's
          // constructor claims it again; the retry keeps the type, data, page and user-activity
          // flag.
          if (mRetryTimeIndex + 1 < HTTP_RETRY.length) {
            Log.d("[VM][HTTP] ID=", mId, " - " + mError.getClass().getSimpleName(), " exception trapped, retries HTTP request");
            mConnection.setCurrentRequest(null);
            mConnection.pushRequestToGAS(mType, mData, mPageId, mIsUserActivity, mRetryTimeIndex + 1);
          }
          else if (mConnection.getAppId() == 0) {
            final ConnectivityService service = mConnection.getConnectivityService();
            final Intent intent;

            intent = new Intent(service, HttpRequestExceptionPopupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DVM_CONNECTION_ID", mConnection.getId());
            intent.putExtra("DVM_CHUNK_TYPE", mType.getByte());
            intent.putExtra("DVM_CHUNK_DATA", mData);
            intent.putExtra("DVM_CHUNK_PAGE_ID", mPageId);
            intent.putExtra("DVM_CHUNK_IS_USER_ACTIVITY", mIsUserActivity);
            intent.putExtra("TITLE", service.getString(R.string.unable_to_contact_the_server));
            intent.putExtra("MESSAGE", service.getString(R.string.unable_to_contact_the_server_message));
            service.startActivity(intent);
          }

          // On I/O errors nothing from this attempt is posted, including ENDED.
          return;
        }
      }
    }

    postExecution(messages);
  }

  private void postExecution(final List<Message> localMessages) {
    Log.v("private void postExecution(localMessages='", localMessages, "')");

    // Messages are posted in list order, so AUI lines come before CLOSE, ERROR and ENDED.
    for (final Message message : localMessages) {
      mConnection.postMessage(message);
    }

    // Mirrors the constructor, which only claims the slot for types other than INTERRUPT and PING.
    if (mType != Type.INTERRUPT && mType != Type.PING) {
      mConnection.setCurrentRequest(null);
    }
  }

  /**
   * An AUI request without data is a poll that only fetches pending server messages.
   */
  private boolean isPollRequest() {
    return mType == Type.AUI && mData == null;
  }

  private boolean isUserActivity() {
    return mIsUserActivity;
  }

  private boolean isRetransmission() {
    return mRetryTimeIndex > 0;
  }

}
