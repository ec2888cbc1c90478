package com.torberex.gma.client.ur;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.torberex.gma.AppHost;
import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A DVM played by the test: it connects to the app's remote DVM port, sends what the test says and
 * keeps what the app sends; file requests are answered from mFiles. Also serves HTTP (serve).
 */
public class RemoteDvm
{
  public final AppHost             mHost  = new AppHost();
  public final Map<String, String> mFiles = new ConcurrentHashMap<>();
  private final BlockingQueue<DvmChunk> mReceived = new LinkedBlockingQueue<>();
  private Socket                   mSocket;
  private HttpServer               mServer;

  /** Starts the app's ConnectivityService on a free remote DVM port; returns the port. */
  public int startApp() throws Exception
  {
    int port;
    try (ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("settings_remote_dvm_port", String.valueOf(port)).commit();
    RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ConnectivityService.class));
    mHost.runUntil(() -> ConnectivityService.getInstance() != null);
    return port;
  }

  /** Starts the app, connects to it and sends the meta; returns the activity it opens. */
  public AbstractClientActivity open(String meta) throws Exception
  {
    mSocket = new Socket(InetAddress.getLoopbackAddress(), startApp());
    new Thread(this::read).start();
    send(DvmChunk.Type.AUI, meta);
    mHost.runUntil(() -> mHost.current() instanceof AbstractClientActivity);
    return (AbstractClientActivity) mHost.current();
  }

  private void read()
  {
    try
    {
      InputStream in = mSocket.getInputStream();
      DvmChunk chunk;
      while ((chunk = DvmChunk.read(in, "UTF-8")) != null)
      {
        if (chunk.mType == DvmChunk.Type.RAW && chunk.mData.startsWith("file "))
        {
          String content = mFiles.get(chunk.mData.substring(5).trim());
          send(DvmChunk.Type.RAW, content == null ? "error" : "ok " + Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        }
        else
          mReceived.add(chunk);
      }
    }
    catch (IOException e)
    {
      // closed
    }
  }

  public synchronized void send(DvmChunk.Type type, String text) throws IOException
  {
    OutputStream out = mSocket.getOutputStream();
    new DvmChunk(type, text).write(out, "UTF-8");
  }

  /** The next text the app sent, running the main looper meanwhile (fails after 10 s). */
  public String next() throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    DvmChunk chunk;
    while ((chunk = mReceived.poll(10, TimeUnit.MILLISECONDS)) == null)
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("nothing from the app");
      shadowOf(Looper.getMainLooper()).idle();
    }
    return chunk.mData;
  }

  /**
   * A loopback HTTP server (the application server, a file server) answering each path of files,
   * gzip-encoded when asked; requests are kept as "path|X-TorbeRex-User-Activity|body".
   */
  public String serve(Map<String, String> files, List<String> requests) throws IOException
  {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().getPath() + "|" + exchange.getRequestHeaders().getFirst("X-TorbeRex-User-Activity") + "|"
                   + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String body = files.get(exchange.getRequestURI().getPath());
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      if (body != null && "gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding")))
      {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip))
        {
          out.write(bytes);
        }
        bytes = gzip.toByteArray();
        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      }
      exchange.getResponseHeaders().add("X-TorbeRex-Id", "s1");
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(bytes);
      }
    });
    mServer.start();
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() throws Exception
  {
    if (mSocket != null)
      mSocket.close();
    mHost.stop();
    if (mServer != null)
      mServer.stop(0);
  }

  /** Keeps every script the app runs in a web view (Robolectric's WebView runs none). */
  @Implements(WebView.class)
  public static class ShadowScriptWebView extends ShadowWebView
  {
    public static final List<String> sScripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback)
    {
      sScripts.add(script);
    }
  }
}
