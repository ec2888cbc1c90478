package com.torberex.gma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.Startup;
import com.torberex.gma.vm.FglRun;
import com.torberex.stubs.dvm.DvmStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric, which starts nothing by itself: runs the main looper and
 * starts the services and activities the app asks Android for.
 */
public class AppHost
{
  /**
   * Keyed by class name, in creation order, so a second start of the same service reuses its
   * controller.
   */
  public final Map<String, ServiceController<? extends Service>> mServices   = new LinkedHashMap<>();
  /**
   * In start order; current() returns the last.
   */
  public final List<ActivityController<? extends Activity>>       mActivities = new ArrayList<>();
  /**
   * Limit for each runUntil call; a test may raise it, as for a remote DVM.
   */
  public long                                                     mTimeoutMillis = 20000;

  /** Lays out the storage as a device does: the public folders (Pictures, Movies) under the external-storage root. */
  public AppHost()
  {
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // The Pictures folder's parent becomes the external-storage root, so public folders sit
    // directly under it.
    ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
    pictures.mkdirs();
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
  }

  /**
   * Puts a program where a user would: the private apps folder; and the UR runtime stand-in
   * (stubs/gbc) where a deploy package puts the UR runtime: fgldir/web_utilities/gbc/gbc.
   */
  public static void installProgram(String program) throws Exception
  {
    File apps = new File(Path.getPrivateAppsPath(RuntimeEnvironment.getApplication()));
    apps.mkdirs();
    // Paths are relative to the working directory, so tests must run from a folder beside stubs.
    Files.copy(new File("../stubs/programs/" + program).toPath(), new File(apps, program).toPath(), StandardCopyOption.REPLACE_EXISTING);
    File runtime = new File(Path.getPrivateFglURPath(RuntimeEnvironment.getApplication()));
    runtime.mkdirs();
    for (File file : new File("../stubs/gbc").listFiles())
      Files.copy(file.toPath(), new File(runtime, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public Activity startLauncher(Intent intent)
  {
    // setup drives the activity through create, start and resume before it is returned.
    ActivityController<Startup> startup = Robolectric.buildActivity(Startup.class, intent).setup();
    mActivities.add(startup);
    return startup.get();
  }

  /** Runs the app until the condition holds (fails after mTimeoutMillis). */
  public void runUntil(BooleanSupplier condition) throws Exception
  {
    long end = System.currentTimeMillis() + mTimeoutMillis;
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timeout: activities " + mActivities.size() + ", services " + mServices.keySet() + ", FglRun " + FglRun.getContext());
      Intent intent;
      // Services are started before activities in each pass, so an activity created in the same
      // pass finds the service already running.
      while ((intent = app.getNextStartedService()) != null)
        startService(intent);
      while ((intent = app.getNextStartedActivity()) != null)
        mActivities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
      // Runs everything posted to the main looper, such as messages from the connection threads.
      shadowOf(Looper.getMainLooper()).idle();
      // Gives background threads, such as socket readers and pools, time to progress between
      // passes.
      Thread.sleep(10);
    }
  }

  private void startService(Intent intent) throws Exception
  {
    String name = intent.getComponent().getClassName();
    ServiceController<? extends Service> service = mServices.get(name);
    if (service == null)
    {
      service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
      mServices.put(name, service);
      if (service.get() instanceof ConnectivityService)
      {
        // Registered once, at creation, so later bindService calls for ConnectivityService get the
        // binder from onBind.
        Intent bind = new Intent().putExtra("TYPE", "FGLRUN");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(service.get(), ConnectivityService.class), service.get().onBind(bind));
      }
    }
    // Every start, first or repeated, delivers onStartCommand with flags 0 and start id 1.
    service.withIntent(intent).startCommand(0, 1);
  }

  /** The last activity started, or null. */
  public Activity current()
  {
    return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
  }

  /** Ends the DVMs, the activities and the services. */
  public void stop() throws Exception
  {
    DvmStandIn.stopAll();
    // Waits up to 10 seconds for FglRun to clear its context, then continues even if it has not.
    long end = System.currentTimeMillis() + 10000;
    while (FglRun.getContext() != null && System.currentTimeMillis() < end)
      Thread.sleep(10);
    for (ActivityController<? extends Activity> activity : mActivities)
      activity.pause().stop().destroy();
    for (ServiceController<? extends Service> service : mServices.values())
      if (!(service.get() instanceof FglRun))
        service.destroy();
    // Runs the work the teardown posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the visible text views under view, in order. */
  public static List<String> texts(View view)
  {
    List<String> texts = new ArrayList<>();
    // An invisible view hides its whole subtree, children included.
    if (view.getVisibility() != View.VISIBLE)
      return texts;
    if (view instanceof TextView)
      texts.add(((TextView) view).getText().toString());
    // Depth first in child order, so texts come out in layout order.
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
    return texts;
  }
}
