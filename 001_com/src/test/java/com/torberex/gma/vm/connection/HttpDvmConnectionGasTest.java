/*
 * Starts the server on a free port and drives the app end to end against the demo application. It
 * waits for the first user interface, checks the session id, keep-alive timeout and a shown text,
 * then types a name and fires two actions. It waits for the greeting and finally for the
 * connection to close and the activity to finish. The host and the server are both shared with
 * tearDown, which stops them in that order.
 */
package com.torberex.gma.vm.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.torberex.gas.Server;
import com.torberex.gas.config.Configuration;
import com.torberex.gma.AppHost;
import com.torberex.gma.client.MainActivity;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.userevents.ActionEvent;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app against the project's own server (002_gas, started here), which runs demo.prog in the
 * DVM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDvmConnectionGasTest
{
  /**
   * Runs the activities the launcher starts; current() is read again on every call, so helpers
   * always see the latest activity.
   */
  private final AppHost               mHost = new AppHost();
  private org.eclipse.jetty.server.Server mServer;

  @After
  public void tearDown() throws Exception
  {
    mHost.stop();
    mServer.stop();
  }

  private MainActivity activity()
  {
    return (MainActivity) mHost.current();
  }

  /**
   * Looks the node up in the current activity's application each time, so it follows a change of
   * activity.
   */
  private AbstractNode node(int idRef)
  {
    return activity().getCurrentApplication().getNodesManager().getNode(idRef);
  }

  @Test
  public void serverApplicationShowsAndAnswersEvents() throws Exception
  {
    // Port 0 lets the system pick a free port; the bound port is read back from the first
    // connector below.
    System.setProperty("gas.port", "0");
    // Both paths are relative, so the test must run with the 001_com module directory as working
    // directory.
    System.setProperty("webapp.dir", "../002_gas/src/main/webapp");
    System.setProperty("stubs.programs", "../stubs/programs");
    String stubs = ClassLoader.getSystemResource("com/torberex/stubs/dvm/DvmStandIn.class").toString();
    // Keeps only the classpath entry that holds the class: "jar:file:/x/s.jar!/com/..." gives
    // "/x/s.jar", and "file:/x/classes/com/torberex/stubs/..." gives "/x/classes/".
    System.setProperty("stubs.classpath", stubs.startsWith("jar:") ? stubs.substring("jar:file:".length(), stubs.indexOf('!')) : stubs.substring("file:".length(), stubs.indexOf("com/torberex/stubs")));
    mServer = Server.start(Configuration.load());
    int port = ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();

    mHost.startLauncher(new Intent(Intent.ACTION_MAIN, Uri.parse("http://127.0.0.1:" + port + "/gas/ua/r/demo")));
    // The user interface node is set only once the first screen has been received, so the checks
    // below run on a filled window.
    mHost.runUntil(() -> mHost.current() instanceof MainActivity && activity().getCurrentApplication().getUserInterfaceNode() != null);
    HttpDvmConnection connection = (HttpDvmConnection) activity().getDvmConnection();
    assertNotNull(connection.getGasSessionId());
    assertTrue(connection.getKeepAliveTimeout() > 0);
    assertTrue(AppHost.texts(activity().getWindow().getDecorView()).contains("Smith"));

    ((EditText) node(5).getController().getView()).setText("Jones");
    // Taken before the two actions, each of which must add exactly one command, as checked at the
    // end.
    int commandId = connection.mCommandId;
    new ActionEvent((IActionNode) node(15)).fire();
    mHost.runUntil(() -> "Hello Jones".equals(node(13).getAttribute(AbstractNode.AttributeType.TEXT)));
    // The action of node 19 ends the program, so both the connection and the activity go away.
    new ActionEvent((IActionNode) node(19)).fire();
    mHost.runUntil(() -> connection.isClosed() && activity().isFinishing());
    assertEquals(commandId + 2, connection.mCommandId);
  }
}
