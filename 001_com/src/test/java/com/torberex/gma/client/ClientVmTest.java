package com.torberex.gma.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torberex.gma.AppHost;
import com.torberex.gma.client.controllers.ICompletableController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.core.Path;
import com.torberex.gma.monitor.Startup;
import com.torberex.gma.vm.FglRun;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.stubs.dvm.DvmStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as a user starts it, with the DVM stand-in running stubs/programs/demo.prog embedded.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientVmTest
{
  private final AppHost mHost = new AppHost();

  /**
   * Returns only once the first window's tree exists, so the tests can look up nodes right away.
   */
  private MainActivity start() throws Exception
  {
    AppHost.installProgram("demo.prog");
    mHost.startLauncher(new Intent(Intent.ACTION_MAIN));
    mHost.runUntil(() -> mHost.current() instanceof MainActivity && activity().getCurrentApplication().getUserInterfaceNode() != null);
    return activity();
  }

  private MainActivity activity()
  {
    return (MainActivity) mHost.current();
  }

  private AbstractNode node(int idRef)
  {
    // Returns null for an absent node, which rnRemovesWidget waits for.
    return activity().getCurrentApplication().getNodesManager().getNode(idRef);
  }

  private void fire(int action)
  {
    // The cast fails if the node is not an IActionNode.
    new ActionEvent((IActionNode) node(action)).fire();
  }

  @After
  public void tearDown() throws Exception
  {
    // Runs even when a test fails, ending DVMs, activities and services before the next test.
    mHost.stop();
  }

  @Test
  public void appStartsAndFirstWindowShowsNatively() throws Exception
  {
    MainActivity activity = start();
    assertTrue(AppHost.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Smith", "Paris", "First", "Second")));
  }

  @Test
  public void typingAndActionGoInOneEventMessageAndUnChangesWidgets() throws Exception
  {
    start();
    ((EditText) node(5).getController().getView()).setText("Jones");
    AbstractDvmConnection connection = activity().getDvmConnection();
    // Read before firing, so the difference counts the commands the action caused.
    int commandId = connection.mCommandId;
    fire(15);
    mHost.runUntil(() -> "Hello Jones".equals(node(13).getAttribute(AbstractNode.AttributeType.TEXT)));
    // A rise of exactly one shows that the typed value and the action went out as one command.
    assertEquals(commandId + 1, connection.mCommandId);
    // The other field keeps its text after the answer is applied.
    assertEquals("Jones", ((ICompletableController) node(7).getController()).getEdit().getText().toString());
  }

  @Test
  public void rnRemovesWidget() throws Exception
  {
    start();
    fire(16);
    // Waits until the node has left the tree; the removed widget's text must then be gone from the
    // window.
    mHost.runUntil(() -> node(11) == null);
    assertFalse(AppHost.texts(activity().getWindow().getDecorView()).contains("Second"));
  }

  @Test
  public void configureEventDropsCoveredQueuedEvent() throws Exception
  {
    start();
    // No looper run happens between these fires, so the events stay in the queue.
    new ConfigureEvent(node(4)).add(AbstractNode.AttributeType.VALUE, "a").fire();
    ConfigureEvent last = new ConfigureEvent(node(4)).add(AbstractNode.AttributeType.VALUE, "b");
    last.fire();
    // A second VALUE event on the same node replaces the first.
    assertEquals(1, activity().getCurrentApplication().getUserEvents().size());
    assertSame(last, activity().getCurrentApplication().getUserEvents().get(0));
    new ConfigureEvent(node(4)).add(AbstractNode.AttributeType.VALUE, "c").add(AbstractNode.AttributeType.CURSOR, "1").fire();
    // An event with VALUE and CURSOR also replaces the queued VALUE event.
    assertEquals(1, activity().getCurrentApplication().getUserEvents().size());
    new ConfigureEvent(node(4)).add(AbstractNode.AttributeType.VALUE, "d").fire();
    // A VALUE-only event does not replace the queued VALUE-and-CURSOR event, so both stay queued.
    assertEquals(2, activity().getCurrentApplication().getUserEvents().size());
  }

  @Test
  public void interruptGoesThroughConnectionAndAnswerShows() throws Exception
  {
    start();
    int commandId = activity().getDvmConnection().mCommandId;
    fire(20);
    mHost.runUntil(() -> "Interrupted".equals(node(13).getAttribute(AbstractNode.AttributeType.TEXT)));
    // An unchanged mCommandId shows the interrupt did not go out as an AUI command.
    assertEquals(commandId, activity().getDvmConnection().mCommandId);
  }

  @Test
  public void rotationKeepsTreeAndWidgetState() throws Exception
  {
    start();
    ((EditText) node(5).getController().getView()).setText("Jones");
    @SuppressWarnings("unchecked")
    ActivityController<MainActivity> controller = (ActivityController<MainActivity>) mHost.mActivities.get(mHost.mActivities.size() - 1);
    MainActivity before = activity();
    // Builds a new activity instance, as a rotation does.
    controller.recreate();
    assertTrue(activity() != before);
    assertEquals("Paris", node(6).getAttribute(AbstractNode.AttributeType.VALUE));
    // The typed text, never sent, must survive the recreation on the view.
    assertEquals("Jones", ((EditText) node(5).getController().getView()).getText().toString());
    assertTrue(AppHost.texts(activity().getWindow().getDecorView()).contains("Second"));
    // Firing after recreation checks that the new activity still talks to the same DVM.
    fire(15);
    mHost.runUntil(() -> "Hello Jones".equals(node(13).getAttribute(AbstractNode.AttributeType.TEXT)));
  }

  @Test
  public void remoteDvmConnectingToTheLauncherWithNoProgramShowsItsWindow() throws Exception
  {
    int port;
    // Binding to port 0 yields a free port, released at once for the app to use.
    try (ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    // With this preference set, the launcher waits for a remote DVM on that port instead of
    // needing a program.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("settings_remote_dvm_port", String.valueOf(port)).commit();
    Startup startup = (Startup) mHost.startLauncher(new Intent(Intent.ACTION_MAIN));
    // No program is installed, so the launcher's first text is the "No program found" message.
    assertTrue(AppHost.texts(startup.getWindow().getDecorView()).get(0).startsWith("No program found"));
    mHost.runUntil(() -> ConnectivityService.getInstance() != null);
    List<String> environment = Arrays.asList("FGLSERVER=127.0.0.1:" + port, "FGL_DVM_MODE=client");
    new Thread(() -> DvmStandIn.run("../stubs/programs/demo.prog", environment)).start();
    mHost.runUntil(() -> mHost.current() instanceof MainActivity && activity().getCurrentApplication().getUserInterfaceNode() != null);
    // The window must come from the remote DVM's connection, not from an embedded run.
    assertTrue(activity().getDvmConnection() instanceof RemoteDvmConnection);
    assertTrue(AppHost.texts(activity().getWindow().getDecorView()).contains("Smith"));
  }

  @Test
  public void backFiresCloseTheConnectionFoldersGoAndANewLaunchShowsTheWindow() throws Exception
  {
    MainActivity first = start();
    Context context = RuntimeEnvironment.getApplication();
    // The per-connection private cache folder must exist while the program runs.
    File folder = new File(Path.getPrivateAppCacheRootPath(context, first.getDvmConnection().getId()));
    assertTrue(folder.isDirectory());
    first.onBackPressed();
    // Back must end FglRun and remove the private cache folder; the public cache folder must not
    // exist either.
    mHost.runUntil(() -> FglRun.getContext() == null && !folder.exists());
    assertFalse(new File(Path.getPublicCacheRootPath(context, first.getDvmConnection().getId())).exists());
    mHost.startLauncher(new Intent(Intent.ACTION_MAIN));
    // activity() != first makes sure the window belongs to the new launch.
    mHost.runUntil(() -> mHost.current() instanceof MainActivity && activity() != first && activity().getCurrentApplication().getUserInterfaceNode() != null);
  }

  @Test
  public void touchOnTheSecondFieldFocusesIt() throws Exception
  {
    start();
    View edit = ((ICompletableController) node(7).getController()).getEdit();
    long now = SystemClock.uptimeMillis();
    // A tap at the edit's origin: down, then up 50 ms later.
    edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    // The test expects the tree's focused node to become node 6 after the touch on node 7's edit.
    mHost.runUntil(() -> activity().getCurrentApplication().getUserInterfaceNode().getFocusedNode() == node(6));
  }
}
