/*
 * Tests the UR client with the DVM played by RemoteDvm, over its socket, its HTTP server, or a
 * DvmStandIn program. ShadowScriptWebView records every script evaluated in the web view; the
 * scripts carry the broadcasts to the page, and `broadcast` parses them. The page side is played
 * by calling the "gURAPI" interface directly. Resources are fetched through the web view client's
 * shouldInterceptRequest. The tests cover where runtime files come from (asset, install, custom
 * folder, HTTP cache, DVM file requests), URL settings, orders kept until the page is ready, front
 * calls, and back and pause handling.
 */
package com.torberex.gma.client.ur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import android.widget.TextView;

import com.torberex.gma.AppHost;
import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.FglRun;
import com.torberex.stubs.dvm.DvmStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The UR client (GeneroURActivity, URApplication) with a DVM played by the test; the page side is
 * played by calling gURAPI (URJavascriptInterface) as the injected bridge would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteDvm.ShadowScriptWebView.class)
public class URApplicationTest
{
  /**
   * The "universal" rendering makes the app open the UR activity instead of the native one.
   */
  private static final String META = "meta Connection {{encoding \"UTF-8\"} {procId \"7\"} {rendering \"universal\"}}\n";

  private final RemoteDvm     mDvm = new RemoteDvm();
  /**
   * A static list shared by every test, so `setUp` must clear it.
   */
  private final List<String>  mScripts = RemoteDvm.ShadowScriptWebView.sScripts;
  private GeneroURActivity    mActivity;
  private URApplication       mUR;

  @Before
  public void setUp()
  {
    mScripts.clear();
  }

  @After
  public void tearDown() throws Exception
  {
    mDvm.stop();
  }

  private void open(String meta) throws Exception
  {
    mActivity = (GeneroURActivity) mDvm.open(meta);
    mUR = mActivity.getURApplication();
    // Runs the tasks the load posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The UR activity that the app opens, with its page loaded. */
  private void opened() throws Exception
  {
    // For tests where the app opens the activity on its own, with no `open` from the DVM.
    mDvm.mHost.runUntil(() -> mDvm.mHost.current() instanceof GeneroURActivity);
    mActivity = (GeneroURActivity) mDvm.mHost.current();
    mUR = mActivity.getURApplication();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void preferences(String type, String url)
  {
    // commit writes synchronously, so the settings are in place before the app reads them.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("settings_ur_runtime_connection_type_list", type).putString("settings_ur_external_http_server_url", url).commit();
  }

  private ShadowWebView web()
  {
    return Shadow.extract(mUR.getWebView());
  }

  private URJavascriptInterface page()
  {
    // The object registered under "gURAPI"; calling it plays the page.
    return (URJavascriptInterface) web().getJavascriptInterface("gURAPI");
  }

  private String base()
  {
    return mUR.getSettings().getApplicationBaseUri().toString();
  }

  /** What the web view client answers for url, or null when the web view loads it itself. */
  private String get(final String url) throws IOException
  {
    // A GET for a subresource with no headers, enough for the client to pick a source.
    WebResourceRequest request = new WebResourceRequest()
    {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return false; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return null; }
    };
    WebResourceResponse response = web().getWebViewClient().shouldInterceptRequest(mUR.getWebView(), request);
    // A null response means the client leaves the load to the web view itself.
    return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
  }

  /** The broadcasts' [type, payload] in order. */
  private JSONArray broadcast(int index) throws Exception
  {
    String script = mScripts.get(index);
    // The JSON runs from the first '[' to the last ']', e.g. x(["Ready",{}]) gives ["Ready",{}].
    return new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1));
  }

  private JSONArray lastBroadcast() throws Exception
  {
    // Idles first, so broadcasts posted to the main looper reach the list.
    shadowOf(Looper.getMainLooper()).idle();
    return broadcast(mScripts.size() - 1);
  }

  private void order(String line, int idRef) throws Exception
  {
    mDvm.send(DvmChunk.Type.AUI, line);
    // Waits until the node exists, i.e. until the order has been applied.
    mDvm.mHost.runUntil(() -> mActivity.getCurrentApplication().getNodesManager().getNode(idRef) != null);
  }

  @Test
  public void universalMetaOpensUrActivityLoadingIndexThenBridgeFromAsset() throws Exception
  {
    open(META);
    // The page is the local index.html with the platform values in its query.
    assertEquals("file://" + Path.getPrivateFglURPath(mActivity) + "/index.html?UR_PLATFORM_TYPE=native&UR_PLATFORM_NAME=GMA&UR_PROTOCOL_TYPE=direct",
                 web().getLastLoadedUrl());
    // Finishing the page load makes the client inject the bridge script through a javascript: URL.
    web().getWebViewClient().onPageFinished(mUR.getWebView(), web().getLastLoadedUrl());
    assertTrue(web().getLastLoadedUrl().startsWith("javascript:") && web().getLastLoadedUrl().contains("'gbc.nativebridge.js'"));
    // The bridge script is answered by the client under the base URI.
    assertTrue(get(base() + "/gbc.nativebridge.js").contains("gURAPI.onURMethodsOverriden()"));
    // A URL outside the base is not intercepted.
    assertNull(get("http://127.0.0.1:9/100%"));
    assertFalse(mUR.getWebView().getSettings().getAllowUniversalAccessFromFileURLs());
  }

  @Test
  public void dvmUrlWinsOverPreference() throws Exception
  {
    preferences("CUSTOM", null);
    // The meta's url wins over the CUSTOM preference: the type becomes HTTP and paths under the
    // base map onto that url.
    open(META.replace("}}\n", "} {url \"http://127.0.0.1:9/gbc\"}}\n"));
    assertEquals(URRuntimeConnectionType.HTTP, mUR.getSettings().getRenderingConnectionType());
    assertEquals("http://127.0.0.1:9/gbc/a/b.js", mUR.getSettings().translateToRenderingUrl(base() + "/a/b.js"));
  }

  @Test
  public void embeddedDvmWithoutLocalRuntimeFinishesActivityTellsUserAndEndsDvm() throws Exception
  {
    File apps = new File(Path.getPrivateAppsPath(RuntimeEnvironment.getApplication()));
    apps.mkdirs();
    // A universal program placed in the apps folder with no local runtime.
    Files.write(new File(apps, "ur.prog").toPath(), "[meta]\nrendering universal\n[tree]\n{an 0 UserInterface 0 {} {}}\n".getBytes(StandardCharsets.UTF_8));
    mDvm.mHost.startLauncher(new Intent(Intent.ACTION_MAIN));
    // The activity finishes, and then the program's context clears, meaning the DVM has ended.
    mDvm.mHost.runUntil(() -> mDvm.mHost.current() instanceof GeneroURActivity && mDvm.mHost.current().isFinishing());
    mDvm.mHost.runUntil(() -> FglRun.getContext() == null);
    assertNull(((GeneroURActivity) mDvm.mHost.current()).getCurrentApplication().getUserInterfaceNode());
    // The user is told through a toast with the no_ur_runtime text.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_ur_runtime),
                 ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void embeddedUniversalProgramLoadsInstalledRuntimePage() throws Exception
  {
    AppHost.installProgram("ur.prog");
    mDvm.mHost.startLauncher(new Intent(Intent.ACTION_MAIN));
    opened();
    // After the install, the loaded page is an existing local file.
    assertTrue(new File(Uri.parse(web().getLastLoadedUrl()).getPath()).isFile());
  }

  @Test
  public void remoteStandInServesRuntimeFilesThenOrdersAndEventsPass() throws Exception
  {
    // The program connects back to the app's remote DVM port as a client.
    List<String> environment = Arrays.asList("FGLSERVER=127.0.0.1:" + mDvm.startApp(), "FGL_DVM_MODE=client");
    new Thread(() -> DvmStandIn.run("../stubs/programs/ur.prog", environment)).start();
    opened();
    // without the query, through the FGL cache
    assertEquals(new String(Files.readAllBytes(Paths.get("../stubs/gbc/index.html")), StandardCharsets.UTF_8), get(base() + "/index.html?v=3"));
    page().onURReady("{}");
    mDvm.mHost.runUntil(() -> !mScripts.isEmpty());
    // The first broadcast after ready holds the program's first order.
    assertTrue(broadcast(0).getString(1).contains("Universal rendering"));
    page().onSendData("{ActionEvent 0 {{idRef \"3\"}}}", "{}");
    // The action on idRef 3 ends the program, which finishes the activity.
    mDvm.mHost.runUntil(() -> mActivity.isFinishing());
  }

  @Test
  public void settingsDropDefaultPortAndTranslateUrls()
  {
    URSettings settings = new URSettings();
    settings.setApplicationURBaseUri("http://h:80/ua/w/gbc");
    // The default port is dropped: 80 for http and 443 for https, while 8080 is kept.
    assertEquals("http://h/ua/w/gbc", settings.getApplicationBaseUri().toString());
    settings.setApplicationURBaseUri("https://h:443");
    assertEquals("https://h", settings.getApplicationBaseUri().toString());
    settings.setApplicationURBaseUri("http://h:8080/x");
    assertEquals("http://h:8080/x", settings.getApplicationBaseUri().toString());
    assertEquals("gbc://a/b.js", settings.translateToRenderingUrl("http://h:8080/x/a/b.js"));
    settings.setRenderingBaseUri("file:///r");
    // Once a rendering base is set, the same path maps under it instead.
    assertEquals("file:///r/a/b.js", settings.translateToRenderingUrl("http://h:8080/x/a/b.js"));
  }

  @Test
  public void streamResourcesComeFromLocalFileElseDvmWithWebcomponentFallbacksAndNothingOnceClosed() throws Exception
  {
    File local = File.createTempFile("local", ".txt");
    Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
    // Files the DVM answers for when the client requests them over the socket.
    mDvm.mFiles.put("logo.png", "png");
    mDvm.mFiles.put("webcomponents/map/map.html", "map");
    open(META);
    String prefix = base() + "/__dvm__/";
    // An absolute path after the prefix is read from the local disk.
    assertEquals("local", get(prefix + local.getAbsolutePath()));
    // A relative path is asked of the DVM.
    assertEquals("png", get(prefix + "logo.png"));
    assertEquals("map", get(prefix + "webcomponents/other/map.html"));
    assertNull(get(prefix + "missing.png"));
    // No fallback exists here either, so the result is null.
    assertNull(get(prefix + "webcomponents/other/missing"));

    mDvm.send(DvmChunk.Type.CLOSE, "");
    mDvm.mHost.runUntil(() -> mActivity.getDvmConnection().isClosed());
    // Once the connection is closed, even the local file is no longer served.
    assertNull(get(prefix + local.getAbsolutePath()));
  }

  @Test
  public void httpPreferenceRendersThroughHttpCache() throws Exception
  {
    String server = mDvm.serve(Map.of("/gbc/index.html", "http index"), new CopyOnWriteArrayList<>());
    preferences("HTTP", server + "/gbc");
    open(META);
    // The HTTP preference serves the runtime's index from the configured server.
    assertEquals("http index", get(base() + "/index.html"));
  }

  @Test
  public void customPreferenceRendersFromCustomFolder() throws Exception
  {
    File custom = new File(Path.getPrivateCustomURRuntimePath(RuntimeEnvironment.getApplication()), "index.html");
    custom.getParentFile().mkdirs();
    Files.write(custom.toPath(), "custom".getBytes(StandardCharsets.UTF_8));
    preferences("CUSTOM", null);
    open(META);
    // The query is ignored when reading from the custom folder, and a missing file yields null.
    assertEquals("custom", get(base() + "/index.html?x=1"));
    assertNull(get(base() + "/missing.js"));
  }

  @Test
  public void httpConnectionServesRuntimeThroughHttpCacheAndSendsSessionHeadersAndUserActivity() throws Exception
  {
    List<String> requests = new CopyOnWriteArrayList<>();
    // The server holds three pages: the app start page with META, the runtime index under
    // /ua/w/gbc, and the session page "s1".
    String server = mDvm.serve(Map.of("/ua/r/app", META, "/ua/w/gbc/index.html", "gas index", "/ua/sua/s1", "om 1 {} {}\n"), requests);
    RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ConnectivityService.class)
        .setData(Uri.parse(server + "/ua/r/app")));
    mDvm.mHost.runUntil(() -> mDvm.mHost.current() instanceof GeneroURActivity);
    mActivity = (GeneroURActivity) mDvm.mHost.current();
    mUR = mActivity.getURApplication();
    assertEquals("gas index", get(base() + "/index.html"));

    page().onURMethodsOverriden();
    // The Ready broadcast carries the session id header that the server sent.
    assertEquals("s1", lastBroadcast().getJSONObject(1).getJSONObject("headers").getString("X-TorbeRex-Id"));

    // The "userActivity" option of this one send becomes the user activity header of its request.
    page().onSendData("{ActionEvent 0 {{idRef \"3\"}}}", "{\"userActivity\": \"no\"}");
    mDvm.mHost.runUntil(() -> requests.stream().anyMatch(r -> r.contains("ActionEvent")));
    page().onSendData("{ActionEvent 0 {{idRef \"4\"}}}", "{}");
    mDvm.mHost.runUntil(() -> requests.stream().anyMatch(r -> r.contains("\"4\"")));
    // Only the request carrying "3" has "no" as its header, so the option does not stick to later
    // sends.
    for (String request : requests)
      if (request.contains("ActionEvent"))
        assertEquals(request.contains("\"3\""), request.contains("|no|"));
  }

  @Test
  public void ordersBeforeReadyAreKeptThenBroadcastInOrderAfterClientMeta() throws Exception
  {
    open(META);
    // Orders that arrive before the page is ready build nodes but are not broadcast.
    order("om 1 {} {{an 0 Label 5 {} {}}}\n", 5);
    order("om 2 {} {{an 0 Label 6 {} {}}}\n", 6);
    assertTrue(mScripts.isEmpty());

    // The "gbc" option given at ready is added to the app's "meta Client" line.
    page().onURReady("{\"gbc\": \"1\"}");
    // A message posted after ready is broadcast after the orders kept before it.
    mUR.getHandler().obtainMessage(DvmChunk.Type.AUI.getByte(), "queued after ready").sendToTarget();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("meta Client {{name \"GMA\"} {gbc \"1\"}}\n", mDvm.next());
    // The replace removes the "\/" escaping of slashes, whatever the JSON writer uses.
    assertEquals("[\"Receive\",\"om 1 {} {{an 0 Label 5 {} {}}}\\n\"]", broadcast(0).toString().replace("\\/", "/"));
    assertTrue(broadcast(1).getString(1).startsWith("om 2"));
    assertEquals("queued after ready", broadcast(2).getString(1));

    order("om 3 {} {{an 0 Label 7 {} {}}}\n", 7);
    // After ready, a new order is broadcast at once.
    assertTrue(lastBroadcast().getString(1).startsWith("om 3"));
  }

  @Test
  public void readyOptionsCarryDvmMetaAndClientSettings() throws Exception
  {
    open(META);
    // Overriding the methods makes the client broadcast "Ready" with its options.
    page().onURMethodsOverriden();
    JSONArray ready = lastBroadcast();
    assertEquals("Ready", ready.getString(0));
    JSONObject options = ready.getJSONObject(1);
    // procId comes from the DVM's meta.
    assertEquals("7", options.getJSONObject("meta").getString("procId"));
    assertFalse(options.getBoolean("debugMode"));
    assertEquals(0, options.getInt("logLevel"));
    // "en-US" is Robolectric's default locale.
    assertEquals("en-US", options.getString("language"));
    assertEquals(base(), options.getString("nativeResourcePrefix"));
    assertEquals("launchURL", options.getJSONObject("forcedURfrontcalls").getJSONArray("standard").getString(0));
    // A socket connection sends no session headers.
    assertFalse(options.has("headers"));
  }

  @Test
  public void frontCallRunsAndBroadcastsValuesOrError() throws Exception
  {
    open(META);
    order("om 1 {} {{an 0 FunctionCall 30 {{moduleName \"standard\"}{name \"launchUrl\"}} {{FunctionCallParameter 31 {{value \"http://127.0.0.1/\"}} {}}}}}\n", 30);
    order("om 2 {} {{an 0 FunctionCall 32 {{moduleName \"standard\"}{name \"nope\"}} {}}}\n", 32);
    // The call runs at the page's request; its answer is broadcast, and launchUrl starts a view
    // intent.
    page().onFrontCall(30);
    JSONArray answer = lastBroadcast();
    assertEquals("FunctionCall", answer.getString(0));
    assertEquals("SUCCESS", answer.getJSONObject(1).getString("status"));
    assertEquals("1", answer.getJSONObject(1).getJSONArray("values").getString(0));
    assertEquals(Uri.parse("http://127.0.0.1/"), shadowOf(mActivity).getNextStartedActivity().getData());

    page().onFrontCall(32);
    answer = lastBroadcast();
    assertEquals("FUNCTION_ERROR", answer.getJSONObject(1).getString("status"));
    // An unknown module.name fails with FUNCTION_ERROR and names the call.
    assertEquals("Unknown function call 'standard.nope'", answer.getJSONObject(1).getString("errorMessage"));
  }

  @Test
  public void backSendsNativeActionOnceReady() throws Exception
  {
    open(META);
    page().onURReady("{}");
    shadowOf(Looper.getMainLooper()).idle();
    mActivity.onBackPressed();
    // Once the page is ready, back is passed to the page as a "back" action and does not finish
    // the activity.
    assertEquals("[\"NativeAction\",{\"name\":\"back\",\"args\":[\"cancel\",\"close\"]}]", lastBroadcast().toString());
    assertFalse(mActivity.isFinishing());
  }

  @Test
  public void backBeforeReadyClosesAndPauseResumeReachWebView() throws Exception
  {
    open(META);
    // The activity's resume and pause reach the web view.
    assertTrue(web().wasOnResumeCalled());
    mDvm.mHost.mActivities.get(mDvm.mHost.mActivities.size() - 1).pause();
    assertTrue(web().wasOnPauseCalled());
    // Before ready, back finishes the activity and closes the DVM connection.
    mActivity.onBackPressed();
    assertTrue(mActivity.isFinishing());
    mDvm.mHost.runUntil(() -> mActivity.getDvmConnection().isClosed());
  }
}
