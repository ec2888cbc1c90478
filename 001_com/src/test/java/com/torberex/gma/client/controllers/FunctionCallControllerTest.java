/*
 * Drives front calls end to end. Each test writes FunctionCall nodes as DVM order text and sends
 * them through one RemoteDvm, either over its socket or as pages of its loopback HTTP server. It
 * then reads back the FunctionCallEvent that the app answers with. Robolectric shadows supply the
 * granted or denied permissions, a camera, the apps that resolve the capture intents, and the
 * activity results. `until` and `next` idle the main looper while they wait, so work the app posts
 * to the main thread actually runs. The socket tests call `open` before `call` or `send`, because
 * those need the socket it connects, and `tearDown` stops everything the DVM started.
 */
package com.torberex.gma.client.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.torberex.gma.client.MainActivity;
import com.torberex.gma.client.ur.RemoteDvm;
import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Front calls of a native client, through FunctionCallController as a FunctionCall node from the DVM
 * creates it; the answer is the FunctionCallEvent the DVM (played by the test) gets. Robolectric
 * stands for the camera app and the permission dialog, the stand-in ShadowMediaScanner for the media scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionCallControllerTest
{
  /**
   * The first chunk the DVM sends. The "native" rendering makes the app open a MainActivity, which
   * `open` casts to.
   */
  private static final String   META        = "meta Connection {{encoding \"UTF-8\"} {procId \"7\"} {rendering \"native\"}}\n";
  /**
   * Order matters: the permission request is compared element by element, and the denial message
   * lists them joined with ", " in this order.
   */
  private static final String[] PERMISSIONS = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

  /**
   * JUnit builds a new instance for every test, so each test gets its own DVM, socket and server.
   */
  private final RemoteDvm mDvm = new RemoteDvm();
  /**
   * Files written here come back as content URIs under the provider's "pictures" root, and the
   * screenshot is expected in this folder too.
   */
  private final File      mPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

  /**
   * The cache is a private static field found by name at run time, so a rename inside FileProvider
   * shows up only when this runs.
   */
  @Before
  public void setUp()
  {
    // FileProvider keeps its roots across tests (each test has other folders)
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
  }

  @After
  public void tearDown() throws Exception
  {
    // Closes the socket, stops the host and any HTTP server; it runs even when the test failed.
    mDvm.stop();
  }

  /**
   * Consumes the app's first answer, its "meta Client" line, so that later `next` calls see only
   * FunctionCallEvents.
   */
  private MainActivity open() throws Exception
  {
    MainActivity activity = (MainActivity) mDvm.open(META);
    assertTrue(mDvm.next().startsWith("meta Client"));
    return activity;
  }

  /** The FunctionCall node's order: {an 0 FunctionCall ID {{moduleName}{name}} {parameters}}. */
  private static String functionCall(int idRef, String module, String name, String... values)
  {
    // Parameters get the ids after idRef, one each. For example, functionCall(30, "standard",
    // "launchUrl", "x") gives {an 0 FunctionCall 30 {{moduleName "standard"}{name "launchUrl"}}
    // {{FunctionCallParameter 31 {{value "x"}} {}}}}. Values go between quotes as given, so they
    // must hold no double quote.
    StringBuilder order = new StringBuilder("{an 0 FunctionCall " + idRef + " {{moduleName \"" + module + "\"}{name \"" + name + "\"}} {");
    for (String value : values)
      order.append("{FunctionCallParameter ").append(++idRef).append(" {{value \"").append(value).append("\"}} {}}");
    return order.append("}}").toString();
  }

  /** Sends the call, returns the FunctionCallEvent message the DVM gets. */
  private String call(int idRef, String module, String name, String... values) throws Exception
  {
    // The om number reuses idRef, so call(30, ...) sends "om 30 {} {...}"; "an 0" adds the call
    // under node 0. `next` then waits up to 10 s for the answer.
    mDvm.send(DvmChunk.Type.AUI, "om " + idRef + " {} {" + functionCall(idRef, module, name, values) + "}\n");
    return mDvm.next();
  }

  /** Runs the main looper until the condition holds (AppHost.runUntil would start the capture intents). */
  private static void until(BooleanSupplier condition) throws InterruptedException
  {
    // A deadline of 10 s; the assertion below fails the test with "timeout" once it passes.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      assertTrue("timeout", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      // The sleep gives the app's own threads time between idles of the main looper.
      Thread.sleep(10);
    }
  }

  private static void grant()
  {
    // Grants all three permissions up front, so capture skips the permission dialog.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
  }

  /** A camera and a camera app for both capture intents. */
  private static void camera() throws Exception
  {
    // Camera "0" makes the camera check pass.
    CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    // Both capture actions resolve to one fake activity, so the capture intents find an app to
    // start.
    for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE })
    {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = "camera.app";
      info.activityInfo.name = "camera.app.Capture";
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }
  }

  private static void result(Activity activity, int requestCode, int resultCode)
  {
    // onActivityResult is protected, so it is called by reflection. Its data intent is null, so
    // the result must come from the output file chosen when the capture started.
    ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, requestCode),
                                         ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null));
  }

  @Test
  public void launchUrlViewsContentUriOrLocalFileAndFileCallsNeedHttp() throws Exception
  {
    MainActivity activity = open();
    // Status 0 with value "1" is the success answer to launchUrl.
    assertTrue(call(30, "standard", "launchUrl", "content://a.b/c?d=1").contains("{idRef \"30\"}{status \"0\"}} {{FunctionCallResult 0 {{value \"1\"}}"));
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // The query "?d=1" of the given content URI is not in the viewed data.
    assertEquals(Uri.parse("content://a.b/c"), view.getData());

    // Robolectric's MimeTypeMap starts empty, so without this mapping the view intent would carry
    // no "application/pdf" type.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    File pdf = new File(mPictures, "doc.pdf");
    Files.write(pdf.toPath(), new byte[] { 1 });
    // A local path is turned into a FileProvider content URI: mPictures/doc.pdf becomes
    // .../pictures/doc.pdf.
    assertTrue(call(32, "standard", "launchUrl", pdf.getPath()).contains("{value \"1\"}"));
    view = shadowOf(activity).getNextStartedActivity();
    assertEquals("content://com.prinovio.AsistenteVentas.provider/pictures/doc.pdf", view.getData().toString());
    assertEquals("application/pdf", view.getType());

    // With no arguments the call fails with status -2 and the arity message.
    assertTrue(call(34, "standard", "launchUrl").contains("{status \"-2\"}{errorMessage \"Wrong number of arguments, expected 1 or 2\"}"));
    // Over the socket connection both file transfer calls are refused with an error naming the
    // call.
    assertTrue(call(36, "standard", "fgl_getfile", pdf.getPath(), "http://127.0.0.1:9/").contains("fgl_getfile front call is only available with HTTP connections"));
    assertTrue(call(38, "standard", "fgl_putfile", "http://127.0.0.1:9/", "notes.txt").contains("fgl_putfile front call is only available with HTTP connections"));

    // A file under the public app data cache maps to the provider's "appdata" root.
    File notes = new File(Path.getPublicAppdataCachePath(activity), "notes.txt");
    notes.getParentFile().mkdirs();
    Files.write(notes.toPath(), new byte[] { 1 });
    assertTrue(call(40, "standard", "launchUrl", notes.getPath()).contains("{value \"1\"}"));
    assertEquals("content://com.prinovio.AsistenteVentas.provider/appdata/notes.txt", shadowOf(activity).getNextStartedActivity().getData().toString());
  }

  @Test
  public void getFilePostsAndPutFileDownloadsOverHttpConnection() throws Exception
  {
    File source = File.createTempFile("source", ".txt");
    Files.write(source.toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
    // nanoTime gives a destination name that no earlier run has left behind.
    File destination = new File(source.getParentFile(), "destination" + System.nanoTime() + ".txt");
    Map<String, String> files = new ConcurrentHashMap<>();
    List<String> requests = new CopyOnWriteArrayList<>();
    // `serve` reads both maps on every request, so the pages can still be filled after the server
    // starts.
    String server = mDvm.serve(files, requests);
    files.put("/download", "downloaded");
    // An empty body is still a 200 answer, sent without content.
    files.put("/upload", "");
    // The session page for id "s1", which `serve` puts in every response header; it answers with
    // an empty order.
    files.put("/ua/sua/s1", "om 2 {} {}\n");
    // The start page carries three calls: 30 uploads the existing source, 40 uploads a file that
    // does not exist, and 50 downloads into destination.
    files.put("/ua/r/app", META + "om 1 {} {" + functionCall(30, "standard", "fgl_getfile", source.getPath(), server + "/upload") + " "
                           + functionCall(40, "standard", "fgl_getfile", source.getPath() + ".missing", server + "/upload") + " "
                           + functionCall(50, "standard", "fgl_putfile", server + "/download", destination.getPath()) + "}\n");
    // Starting the service with a URL as data starts an HTTP connection rather than the socket
    // one.
    RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ConnectivityService.class)
        .setData(Uri.parse(server + "/ua/r/app")));
    // split with limit -1 yields one more piece than there are matches, so 4 pieces means all
    // three FunctionCallEvents have been posted.
    mDvm.mHost.runUntil(() -> String.join("", requests).split("FunctionCallEvent", -1).length == 4);

    String events = String.join("", requests);
    assertTrue(events.contains("{idRef \"30\"}{status \"0\"}} {{FunctionCallResult 0 {{value \"1\"}}"));
    // The missing file gives status -2, and the message starts with its path.
    assertTrue(events.contains("{idRef \"40\"}{status \"-2\"}{errorMessage \"" + source.getPath() + ".missing"));
    assertTrue(events.contains("{idRef \"50\"}{status \"0\"}} {{FunctionCallResult 0 {{value \"1\"}}"));
    // Entries are "path|header|body"; the upload sends no user activity header, so getFirst gives
    // null and the entry holds "null".
    assertTrue(requests.contains("/upload|null|uploaded"));
    assertEquals("downloaded", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void captureAsksPermissionsListsDenialsAndNeedsCamera() throws Exception
  {
    MainActivity activity = open();
    // Sent without `call`, because no event comes until the permission dialog is answered.
    mDvm.send(DvmChunk.Type.AUI, "om 1 {} {" + functionCall(30, "mobile", "takePhoto") + "}\n");
    until(() -> shadowOf(activity).getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    // Denies all three permissions, in the order they were requested.
    activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] {
        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
    // The message lists every denied permission in list form, e.g. "[a, b, c]".
    assertTrue(mDvm.next().contains("{errorMessage \"Permissions '[" + String.join(", ", PERMISSIONS) + "]' has been denied.\"}"));

    grant();
    // Permissions are now granted, but no camera is registered, so takeVideo fails on the camera
    // check.
    assertTrue(call(32, "mobile", "takeVideo").contains("{errorMessage \"No camera available, cannot capture video\"}"));
  }

  @Test
  public void captureReturnsScannedMediaAfterRecreationOrNullOnCancel() throws Exception
  {
    grant();
    camera();
    MainActivity activity = open();
    while (shadowOf(activity).getNextStartedActivityForResult() != null)
      ; // the client's own activity
    // The same om also adds a UserInterface node under node 0, next to the call.
    mDvm.send(DvmChunk.Type.AUI, "om 1 {} {{an 0 UserInterface 0 {} {}} " + functionCall(30, "mobile", "takePhoto") + "}\n");
    until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
    Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The photo goes to a content URI under "pictures", named JPEG_GMA_ and then a suffix.
    assertTrue(output.toString().startsWith("content://com.prinovio.AsistenteVentas.provider/pictures/JPEG_GMA_"));
    // Without the write grant the camera app could not write the output URI.
    assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    File photo = new File(mPictures, output.getLastPathSegment());
    Files.write(photo.toPath(), new byte[] { 1 }); // the camera app

    mDvm.mHost.mActivities.get(mDvm.mHost.mActivities.size() - 1).recreate();
    MainActivity recreated = (MainActivity) mDvm.mHost.mActivities.get(mDvm.mHost.mActivities.size() - 1).get();
    assertNull(shadowOf(recreated).peekNextStartedActivityForResult());
    result(recreated, capture.requestCode, Activity.RESULT_OK);
    assertTrue(mDvm.next().contains("{value \"" + Uri.fromFile(photo) + "?name=" + photo.getName() + "&ext=jpg\"}"));

    mDvm.send(DvmChunk.Type.AUI, "om 2 {} {" + functionCall(32, "mobile", "takeVideo") + "}\n");
    until(() -> shadowOf(recreated).peekNextStartedActivityForResult() != null);
    capture = shadowOf(recreated).getNextStartedActivityForResult();
    // Videos go under the provider's "movies" root, with an MP4_GMA_ name.
    assertTrue(capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().contains("/movies/MP4_GMA_"));
    result(recreated, capture.requestCode, Activity.RESULT_CANCELED);
    // A cancelled capture still answers with status 0, but with a null value (isNull "1") instead
    // of a URI.
    assertTrue(mDvm.next().contains("{idRef \"32\"}{status \"0\"}} {{FunctionCallResult 0 {{isNull \"1\"}}"));
  }

  @Test
  public void screenshotIsPngUnderPicturesReturnedAsScannedUri() throws Exception
  {
    grant();
    open();
    // qa.takeScreenshot needs the storage permission granted above.
    String event = call(30, "qa", "takeScreenshot");
    // Takes the text between the 8 characters of {value " and the next "}}, which is the URI.
    String uri = event.substring(event.indexOf("{value \"") + 8, event.indexOf("\"}}", event.indexOf("{value \"")));
    File screenshot = new File(Uri.parse(uri).getPath());
    assertEquals(mPictures, screenshot.getParentFile());
    byte[] png = Files.readAllBytes(screenshot.toPath());
    // Bytes 1 to 3 of a PNG signature spell "PNG".
    assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
  }
}
