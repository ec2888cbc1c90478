/*
 * Ties one activity to the DVM connection whose id comes in the intent, and builds a new
 * Application around it on each creation. On recreation the saved root node is rebuilt from the
 * bundle and its events applied before subclasses call bootstrapInteractivity, which hooks the
 * activity to the connection so its messages arrive. onSaveInstanceState writes the tree back
 * under one key, and onDestroy unhooks the connection only while it still points here. Permission
 * requests are stored per permission and the answer is split back per requester; activity results
 * and saved state go to the function calls.
 */
package com.torberex.gma.client;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.extension.v1.IPermissionsRequester;
import com.torberex.gma.extension.v1.IRequestPermissionsHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity showing the DVM connection named by the CONNECTION_ID extra. Each instance has its
 * own Application; when the activity is recreated the node tree is saved and rebuilt from the
 * instance state.
 */
public abstract class AbstractClientActivity extends AppCompatActivity implements IRequestPermissionsHelper
{
  /**
   * Holds the connection id as a long extra; without it, -1 is passed to the connectivity service
   * lookup.
   */
  public static final String                         CONNECTION_ID = "CONNECTION_ID";

  /** Action names tried, in order, when the user presses Back. */
  public static final String[]                       BACK_ACTIONS  = { "cancel", "close" };

  /**
   * Key of the bundle with the saved UserInterface subtree; the root controller's own state sits
   * inside it under "_controller".
   */
  private static final String                        AUI_TREE      = "AUI_TREE";

  private AbstractDvmConnection                      mDvmConnection;
  private Application                                mApplication;
  /**
   * True when onCreate got saved state; it stops the native client from writing its meta again
   * after a rotation.
   */
  private boolean                                    mIsRecreated;
  /**
   * Keyed by permission name, so a second request for the same permission replaces the first
   * requester; entries are removed as their results arrive.
   */
  private final HashMap<String, IPermissionsRequester> mPermissionsRequesters = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);

    mDvmConnection = ConnectivityService.getInstance().getConnection(getIntent().getLongExtra(CONNECTION_ID, -1));
    // A new Application, and with it a new node tree, is made for every activity instance, so
    // anything that must survive recreation has to pass through the bundle.
    mApplication = new Application(this, mDvmConnection);
    mIsRecreated = savedInstanceState != null;

    if (savedInstanceState != null)
    {
      Bundle tree = savedInstanceState.getBundle(AUI_TREE);
      if (tree != null)
      {
        NodesManager nodesManager = mApplication.getNodesManager();
        // The root is re-added with no parent and idRef 0, the id getUserInterfaceNode reads; its
        // controller state is queued for restore after onAdded, and the node rebuilds its own
        // subtree from the bundle.
        nodesManager.addNode(null, AbstractNode.NodeType.USER_INTERFACE, 0, tree.getBundle("_controller")).onRestoreInstanceState(tree);
        // Runs the queued onAdded calls and controller restores now; in universal rendering they
        // are dropped, as no native controllers are made.
        nodesManager.applyDvmEvents();
      }
      // Function calls get their state back even when no tree was saved.
      AbstractFunctionCall.dispatchRestoreInstanceState(savedInstanceState);
    }
  }

  /**
   * Starts the exchange with the DVM: the connection's messages now reach this activity; the UR
   * client loads its page, the native client sends its meta (once per connection).
   */
  public void bootstrapInteractivity()
  {
    Log.v("public void bootstrapInteractivity()");
    // Registering here lets the connection deliver its messages to this activity's Application.
    mDvmConnection.setActivity(this);
    URApplication urApplication = mApplication.getURApplication();
    if (urApplication != null)
    {
      // The UR client does its bootstrap when its handler processes this message, not within this
      // call.
      urApplication.getHandler().sendEmptyMessage(URApplication.PROCESS_BOOTSTRAP);
    }
    else
    {
      showUserInterface();
      // The meta goes out only on the first creation, so a recreated activity does not announce
      // the client a second time.
      if (!mIsRecreated)
        mDvmConnection.writeClientMeta(new HashMap<String, Object>());
    }
  }

  /**
   * Shows the UserInterface node's view once it exists.
   */
  public void showUserInterface()
  {
    UserInterfaceNode userInterfaceNode = mApplication.getUserInterfaceNode();
    if (userInterfaceNode != null && userInterfaceNode.getController() != null)
    {
      View view = userInterfaceNode.getController().getView();
      // setContentView would throw for a view that already has a parent, so repeated calls after
      // each AUI message leave the shown view in place.
      if (view != null && view.getParent() == null)
        setContentView(view);
    }
  }

  public Application getCurrentApplication()
  {
    return mApplication;
  }

  public AbstractDvmConnection getDvmConnection()
  {
    return mDvmConnection;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    Log.v("protected void onSaveInstanceState(outState='", outState, "')");
    super.onSaveInstanceState(outState);
    UserInterfaceNode userInterfaceNode = mApplication.getUserInterfaceNode();
    if (userInterfaceNode != null)
    {
      Bundle tree = new Bundle();
      // The node writes its subtree into the new bundle, which onCreate reads back on recreation.
      userInterfaceNode.onSaveInstanceState(tree);
      outState.putBundle(AUI_TREE, tree);
    }
    AbstractFunctionCall.dispatchSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy()
  {
    Log.v("protected void onDestroy()");
    // A newer activity may have taken the connection; clearing it only when it still points here
    // keeps that activity receiving messages.
    if (mDvmConnection.getActivity() == this)
      mDvmConnection.setActivity(null);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.v("protected void onActivityResult(requestCode='", requestCode, "', resultCode='", resultCode, "', data='", data, "')");
    super.onActivityResult(requestCode, resultCode, data);
    AbstractFunctionCall.dispatchActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void requestPermission(IPermissionsRequester permissionsRequester, String permission)
  {
    Log.v("public void requestPermission(permissionsRequester='", permissionsRequester, "', permission='", permission, "')");
    mPermissionsRequesters.put(permission, permissionsRequester);
  }

  /**
   * Each requester hears of its own permissions: the results, then the granted and the denied ones.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    Log.v("public void onRequestPermissionsResult(requestCode='", requestCode, "', permissions='", permissions, "', grantResults='", grantResults, "')");
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Groups indexes per requester in first-seen order; e.g. permissions [A, B, C] with A and C
    // from R1 and B from R2 give R1 → [0, 2] and R2 → [1].
    Map<IPermissionsRequester, List<Integer>> indexes = new LinkedHashMap<>();
    for (int i = 0; i < permissions.length; i++)
    {
      // Removing the entry answers each stored request once; permissions with no stored requester
      // are ignored.
      IPermissionsRequester requester = mPermissionsRequesters.remove(permissions[i]);
      if (requester != null)
      {
        if (!indexes.containsKey(requester))
          indexes.put(requester, new ArrayList<Integer>());
        indexes.get(requester).add(i);
      }
    }
    for (Map.Entry<IPermissionsRequester, List<Integer>> entry : indexes.entrySet())
    {
      List<String> all = new ArrayList<>(), granted = new ArrayList<>(), denied = new ArrayList<>();
      // Results follow the requester's own index order, so R1 above gets the grant values of A
      // then C.
      int[] results = new int[entry.getValue().size()];
      for (int i = 0; i < results.length; i++)
      {
        int index = entry.getValue().get(i);
        all.add(permissions[index]);
        results[i] = grantResults[index];
        (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[index]);
      }
      IPermissionsRequester requester = entry.getKey();
      requester.onPermissionResult(requestCode, all.toArray(new String[0]), results);
      if (!granted.isEmpty())
        requester.onPermissionGranted(requestCode, granted.toArray(new String[0]));
      if (!denied.isEmpty())
        requester.onPermissionDenied(requestCode, denied.toArray(new String[0]));
    }
  }
}
