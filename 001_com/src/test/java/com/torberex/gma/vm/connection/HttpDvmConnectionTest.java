/*
 * Checks the app's HTTP connection against an HttpServer on a free loopback port. Each test queues
 * answers in mAnswers, drives the connection, and reads the requests it sent, in order, from
 * mRequests. connect answers the session start with the id s1 and a keep-alive timeout, and waits
 * until the meta line is parsed. Every message the connection handles is copied into mMessages so
 * AUI lines and error messages can be checked afterwards. The waits idle the main looper so
 * messages posted to it are handled meanwhile.
 */
package com.torberex.gma.vm.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.HttpDvmRequest;
import com.torberex.gma.vm.android.HttpRequestExceptionPopupActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the HTTP connection and its requests, against a server of the test that records each
 * request and answers with the status, headers and body the test queued.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDvmConnectionTest
{
  /**
   * Native rendering, which opens MainActivity, as the first test checks.
   */
  private static final String           META     = "meta Connection {{encoding \"UTF-8\"} {procId \"1\"} {rendering \"native\"}}\n";

  /**
   * Filled on the server's thread and drained in order by request().
   */
  private final BlockingQueue<String[]> mRequests = new LinkedBlockingQueue<>();
  /**
   * First in, first out; once empty, every request is answered 200 with an empty body.
   */
  private final BlockingQueue<Object[]> mAnswers  = new LinkedBlockingQueue<>();
  /**
   * Holds copies made with Message.obtain, whose fields stay readable after the handled message is
   * recycled.
   */
  private final List<Message>           mMessages = new ArrayList<>();
  private HttpServer                    mServer;
  private ServiceController<ConnectivityService> mService;

  @Before
  public void setUp() throws Exception
  {
    mService = Robolectric.buildService(ConnectivityService.class).create();
    // Port 0 picks a free port; the test reads it back through getAddress().
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/", this::answer);
    mServer.start();
  }

  @After
  public void tearDown()
  {
    mServer.stop(0);
    mService.destroy();
  }

  /** Records {method, uri, body, user activity header}; answers {status, body, headers...}. */
  private void answer(HttpExchange exchange) throws java.io.IOException
  {
    // getFirst returns null when the header is absent, which the tests check for events sent with
    // user activity.
    mRequests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(),
        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("X-TorbeRex-User-Activity") });
    Object[] answer = mAnswers.isEmpty() ? new Object[] { 200, "" } : mAnswers.remove();
    byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
    // Headers come in name/value pairs from index 2: {200, meta, "X-TorbeRex-Id", "s1",
    // "X-TorbeRex-Timeout", "120"} adds two headers.
    for (int i = 2; i < answer.length; i += 2)
      exchange.getResponseHeaders().add((String) answer[i], (String) answer[i + 1]);
    // Tests queue plain text and the body is compressed here only when they asked for a gzip
    // encoding header.
    if ("gzip".equals(exchange.getResponseHeaders().getFirst("Content-Encoding")))
    {
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      try (OutputStream out = new GZIPOutputStream(zipped))
      {
        out.write(body);
      }
      body = zipped.toByteArray();
    }
    // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
    exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private HttpDvmConnection connect(int keepAlive) throws Exception
  {
    return connect(keepAlive, META);
  }

  private HttpDvmConnection connect(int keepAlive, String meta) throws Exception
  {
    // Queued before the connection exists so that its start request receives this answer.
    mAnswers.add(new Object[] { 200, meta, "X-TorbeRex-Id", "s1", "X-TorbeRex-Timeout", String.valueOf(keepAlive) });
    HttpDvmConnection connection = new HttpDvmConnection(mService.get(), Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + "/gas/ua/r/demo"))
    {
      @Override
      public boolean handleMessage(Message msg)
      {
        mMessages.add(Message.obtain(msg));
        return super.handleMessage(msg);
      }
    };
    // Starts with no parent connection, unlike the task connection started later with its parent
    // and an application id.
    connection.start(null, null);
    String[] start = request();
    assertEquals("POST /gas/ua/r/demo", start[0] + " " + start[1]);
    // The meta of the start answer is parsed on the main looper, so the wait idles it.
    runUntil(() -> connection.getVMMeta() != null);
    return connection;
  }

  private String[] request() throws Exception
  {
    // After 15 seconds with no request, remove() throws and fails the test.
    long end = System.currentTimeMillis() + 15000;
    while (mRequests.isEmpty() && System.currentTimeMillis() < end)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    return mRequests.remove();
  }

  /**
   * Fails with "timeout" once 15 seconds pass without the condition holding.
   */
  private void runUntil(BooleanSupplier condition) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timeout", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  /**
   * Text of the AUI messages in the order they were handled.
   */
  private List<String> lines()
  {
    List<String> lines = new ArrayList<>();
    for (Message message : mMessages)
      if (message.what == DvmChunk.Type.AUI.getByte())
        lines.add((String) message.obj);
    return lines;
  }

  @Test
  public void sessionStartsAndMetaOpensTheActivityOfItsRendering() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    assertEquals("s1", connection.getGasSessionId());
    assertEquals(120, connection.getKeepAliveTimeout());
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(connection.getId(), started.getLongExtra("CONNECTION_ID", -1));

    // A universal rendering carries the page URL and opens the other activity instead of
    // MainActivity.
    HttpDvmConnection universal = connect(120, "meta Connection {{encoding \"UTF-8\"} {rendering \"universal\"} {url \"http://127.0.0.1/gbc\"}}\n");
    assertEquals("http://127.0.0.1/gbc", universal.getRendering().getUrl());
    started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(GeneroURActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void requestsOfEachTypeWithWrappedEventsSplitLinesAndGzip() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    // Gzipped body with two full lines and an unterminated "rest", which is not among the first
    // three AUI lines checked below.
    mAnswers.add(new Object[] { 200, "om 1 {} {}\nom 2 {} {}\nrest", "Content-Encoding", "gzip" });
    connection.writeAui("{A}", false);
    String[] first = request();
    // With false, the event is wrapped as "event _om 0{}{{A}}\n", sent to pageId 1, and the user
    // activity header is "no".
    assertEquals("/gas/ua/sua/s1?appId=0&pageId=1 event _om 0{}{{A}}\n no", first[1] + " " + first[2] + " " + first[3]);
    runUntil(() -> lines().size() == 3);
    assertEquals("om 2 {} {}\n", lines().get(2));

    // Answers, in order, the event, the poll that follows its empty answer, and the next request.
    mAnswers.add(new Object[] { 200, "" });
    mAnswers.add(new Object[] { 200, "om 3 {} {}\n" });
    mAnswers.add(new Object[] { 200, "om 4 {} {}\n" });
    // With true the header is left out, and the event counter has moved from 0 to 1.
    connection.writeAui("{B}", true);
    String[] event = request();
    assertEquals("event _om 1{}{{B}}\n", event[2]);
    assertNull(event[3]);

    String[] poll = request();
    // The poll has an empty body, so the path and the header are joined with no space between
    // them; its page is 3, after 1 and 2.
    assertEquals("POST /gas/ua/sua/s1?appId=0&pageId=3 no", poll[0] + " " + poll[1] + poll[2] + " " + poll[3]);
    connection.interrupt();
    assertEquals("/gas/ua/interrupt/s1?appId=0", request()[1]);
    connection.pushRequestToGAS(DvmChunk.Type.CLOSE, null, 4, true, 0);
    assertEquals("/gas/ua/close/s1?appId=0", request()[1]);
  }

  @Test
  public void keepAlivePings() throws Exception
  {
    connect(1);
    // Idling the looper for the timeout of 1 second is enough to send the ping.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("/gas/ua/ping/s1?appId=0", request()[1]);
  }

  @Test
  public void newTaskClosedAndErrorHeaders() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    // The NewTask header makes the next request go to application 7 from a new connection, whose
    // page counter starts at 1.
    mAnswers.add(new Object[] { 200, "om 1 {} {}\n", "X-TorbeRex-NewTask", "7" });
    mAnswers.add(new Object[] { 200, META, "X-TorbeRex-Closed", "true" });
    connection.writeAui("{A}", true);
    request();
    assertEquals("/gas/ua/sua/s1?appId=7&pageId=1", request()[1]);
    // The new task connection has the next id and leaves the service once the Closed header is
    // seen.
    runUntil(() -> mService.get().getConnection(connection.getId() + 1) == null);
    assertEquals(connection.getId() + 1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("CONNECTION_ID", -1));

    // An error header closes the connection and its text reaches handleMessage as an
    // HTTP_REQUEST_ERROR message.
    mAnswers.add(new Object[] { 200, "", "X-TorbeRex-Error", "Broken" });
    connection.writeAui("{B}", true);
    request();
    runUntil(() -> connection.isClosed());
    boolean error = false;
    for (Message message : mMessages)
      error |= message.what == HttpDvmRequest.HTTP_REQUEST_ERROR && "Broken".equals(message.obj);
    assertTrue(error);
  }

  @Test
  public void notFoundClosesAtOnce() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    mAnswers.add(new Object[] { 404, "" });
    connection.writeAui("{A}", true);
    request();
    runUntil(() -> connection.isClosed());
    // Waits past the retry delays checked elsewhere to prove that a 404 is not retried.
    Thread.sleep(1200);
    assertTrue(mRequests.isEmpty());

    HttpDvmConnection other = connect(120);
    // A NewTask value that is not a number also closes the connection.
    mAnswers.add(new Object[] { 200, "", "X-TorbeRex-NewTask", "x" });
    other.writeAui("{A}", true);
    request();
    runUntil(() -> other.isClosed());
  }

  @Test
  public void errorAtSessionStartTellsTheUserAndCloses() throws Exception
  {
    mAnswers.add(new Object[] { 200, "", "X-TorbeRex-Error", "Unknown application nosuchapp" });
    HttpDvmConnection connection = new HttpDvmConnection(mService.get(), Uri.parse("http://127.0.0.1:" + mServer.getAddress().getPort() + "/gas/ua/r/nosuchapp"));
    connection.start(null, null);
    request();
    runUntil(() -> connection.isClosed());
    // The toast text is the fixed prefix followed by the error header's value.
    assertEquals("Unable to contact the server: Unknown application nosuchapp",
        ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void lastRetryShowsPopupWhoseRetryResendsAndCancelCloses() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    mAnswers.add(new Object[] { 500, "" });
    mAnswers.add(new Object[] { 500, "" });
    long start = System.currentTimeMillis();
    // Two 500 answers are queued; the test expects two requests at least 8000 ms after this call
    // with 8 as last argument.
    connection.pushRequestToGAS(DvmChunk.Type.AUI, "{A}", 5, true, 8);
    request();
    request();
    assertTrue(System.currentTimeMillis() - start >= 8000);
    Intent popup = null;
    // Skips any other started activity until the error popup appears, failing after 20 seconds.
    while (popup == null || !popup.getComponent().getClassName().equals(HttpRequestExceptionPopupActivity.class.getName()))
    {
      assertTrue(System.currentTimeMillis() - start < 20000);
      shadowOf(Looper.getMainLooper()).idle();
      popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    Robolectric.buildActivity(HttpRequestExceptionPopupActivity.class, popup).setup();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    String[] retry = request();
    assertEquals("/gas/ua/sua/s1?appId=0&pageId=5", retry[1]);
    assertTrue(retry[2].endsWith("{}{{A}}\n"));

    // A second popup from the same intent; Cancel closes the connection.
    Robolectric.buildActivity(HttpRequestExceptionPopupActivity.class, popup).setup();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    runUntil(() -> connection.isClosed());
  }

  @Test
  public void noPopupForTaskConnection() throws Exception
  {
    HttpDvmConnection connection = connect(120);
    // Built from the parent, and started below with it and application id "3".
    HttpDvmConnection task = new HttpDvmConnection(connection);
    mAnswers.add(new Object[] { 200, "om 1 {} {}\n" });
    task.start(connection, "3");
    request();
    mAnswers.add(new Object[] { 500, "" });
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    task.pushRequestToGAS(DvmChunk.Type.AUI, "{A}", 5, true, 9);
    request();
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idle();
    // A task connection neither shows the popup nor closes after its failed request.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertFalse(task.isClosed());
  }

  @Test
  public void charsetFromContentType()
  {
    // Without a charset parameter, or with no header at all, UTF-8 is used.
    assertEquals(StandardCharsets.ISO_8859_1, HttpDvmConnection.getCharsetFromContentType("text/plain; charset=ISO-8859-1"));
    assertEquals(StandardCharsets.UTF_8, HttpDvmConnection.getCharsetFromContentType("text/plain"));
    assertEquals(StandardCharsets.UTF_8, HttpDvmConnection.getCharsetFromContentType(null));
  }
}
