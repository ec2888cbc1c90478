package com.torberex.gma;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README command 3, not a test: runs the app as a user starts it (the launcher, with the stand-in
 * program stubs/programs/demo.prog, or that of -Drun.program, in the apps folder, the server
 * application of -Drun.url, or no program and a remote DVM connecting to the port of -Drun.remote),
 * waits for the first window, prints the tree and the visible texts (for universal rendering, the
 * page loaded) and writes a PNG (-Drun.png, default
 * target/screenshots/app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp
{
  @Test
  public void run() throws Exception
  {
    AppHost host = new AppHost();
    Intent launcher = new Intent(Intent.ACTION_MAIN);
    String remote = System.getProperty("run.remote");
    if (System.getProperty("run.url") != null)
      launcher.setData(Uri.parse(System.getProperty("run.url")));
    else if (remote != null)
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("settings_remote_dvm_port", remote).commit();
    else
      AppHost.installProgram(System.getProperty("run.program", "demo.prog"));
    host.startLauncher(launcher);
    if (remote != null)
    {
      host.mTimeoutMillis = 600000;
      System.out.println("No program installed; waiting up to 10 minutes for a remote DVM on port " + remote);
    }
    host.runUntil(() -> host.current() instanceof MainActivity && ((MainActivity) host.current()).getCurrentApplication().getUserInterfaceNode() != null
                        || host.current() instanceof GeneroURActivity && loadedPage((GeneroURActivity) host.current()) != null);
    AbstractClientActivity activity = (AbstractClientActivity) host.current();
    View view = activity.getWindow().getDecorView();
    if (activity instanceof GeneroURActivity)
      System.out.println("Page loaded: " + loadedPage((GeneroURActivity) activity));
    else
    {
      System.out.println(activity.getCurrentApplication().getUserInterfaceNode().toXml());
      System.out.println("Visible texts: " + AppHost.texts(view));
    }

    File png = new File(System.getProperty("run.png", "target/screenshots/app.png"));
    png.getAbsoluteFile().getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
    host.stop();
  }

  private static String loadedPage(GeneroURActivity activity)
  {
    return shadowOf(activity.getURApplication().getWebView()).getLastLoadedUrl();
  }
}
