/*
 * Holds what one activity needs to talk to its DVM connection: a NodesManager made at
 * construction, a queue of user events, helpers made on first use, and a main-looper handler
 * through which DVM messages arrive. handleMessage picks by message code: AUI text updates the
 * tree, and is copied on to the UR application when one is set; CLOSE finishes the activity; HTTP
 * errors show a toast; and SEND_USER_EVENTS writes the whole queue. postUserEvents schedules that
 * flush, so events gathered during one main-thread pass go out together.
 */
package com.torberex.gma.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.torberex.gma.client.cache.AbstractCacheManager;
import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.cache.FglResourcesCacheManager;
import com.torberex.gma.client.cache.HTTPResourcesCacheManager;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.client.userevents.AbstractUserEvent;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.HttpDvmRequest;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.util.ArrayList;

/**
 * The client side of one DVM connection as one activity shows it: the node tree, the queue of user
 * events and the helpers of its controllers. The DVM's messages arrive on its DVM input handler
 * (main thread).
 */
public class Application implements Handler.Callback
{
  /**
   * Checked first in handleMessage, so a DVM chunk code of the same value would be taken as a
   * flush.
   */
  private static final int                     SEND_USER_EVENTS = 3000;

  private final AbstractClientActivity         mActivity;
  private final AbstractDvmConnection          mDvmConnection;
  /**
   * Bound to the main looper, so messages from any thread are handled on the main thread, where
   * views and the node tree are changed.
   */
  private final Handler                        mDvmInputHandler = new Handler(Looper.getMainLooper(), this);
  /**
   * Not synchronized; it is drained on the main thread by sendUserEvents.
   */
  private final ArrayList<AbstractUserEvent>   mUserEvents      = new ArrayList<>();
  private final NodesManager                   mNodesManager;
  private DrawableFactory                      mDrawableFactory;
  private CordovaManager                       mCordovaManager;
  private AbstractCacheManager                 mResourcesCacheManager;
  private HTTPResourcesCacheManager            mHTTPResourcesCacheManager;
  private URApplication                        mURApplication;
  private boolean                              mUserEventsLockedByWebComponent;

  public Application(AbstractClientActivity activity, AbstractDvmConnection dvmConnection)
  {
    Log.v("public Application(activity='", activity, "', dvmConnection='", dvmConnection, "')");
    mActivity = activity;
    mDvmConnection = dvmConnection;
    mNodesManager = new NodesManager(this);
  }

  public AbstractClientActivity getActivity()
  {
    return mActivity;
  }

  public NodesManager getNodesManager()
  {
    return mNodesManager;
  }

  public Handler getDvmInputHandler()
  {
    return mDvmInputHandler;
  }

  public ArrayList<AbstractUserEvent> getUserEvents()
  {
    return mUserEvents;
  }

  public UserInterfaceNode getUserInterfaceNode()
  {
    // Node 0 is the root; null when it does not exist yet or is not a UserInterface node.
    AbstractNode node = mNodesManager.getNode(0);
    return node instanceof UserInterfaceNode ? (UserInterfaceNode) node : null;
  }

  public DrawableFactory getDrawableFactory()
  {
    // Made on first use; later calls return the same instance.
    if (mDrawableFactory == null)
      mDrawableFactory = new DrawableFactory(this);
    return mDrawableFactory;
  }

  public CordovaManager getCordovaManager()
  {
    if (mCordovaManager == null)
      mCordovaManager = new CordovaManager(this);
    return mCordovaManager;
  }

  public AbstractCacheManager getResourcesCacheManager()
  {
    if (mResourcesCacheManager == null)
      mResourcesCacheManager = new FglResourcesCacheManager(Path.getPrivateAppCacheRootPath(mActivity, mDvmConnection.getId()));
    return mResourcesCacheManager;
  }

  public HTTPResourcesCacheManager getHTTPResourcesCacheManager()
  {
    if (mHTTPResourcesCacheManager == null)
      mHTTPResourcesCacheManager = new HTTPResourcesCacheManager(Path.getPrivateAppHttpTempCachePath(mActivity, mDvmConnection.getId()));
    return mHTTPResourcesCacheManager;
  }

  public URApplication getURApplication()
  {
    return mURApplication;
  }

  public void setURApplication(URApplication urApplication)
  {
    mURApplication = urApplication;
  }

  public void setApplicationRuntimeStatus(AbstractNode.RuntimeStatus runtimeStatus)
  {
    Log.v("public void setApplicationRuntimeStatus(runtimeStatus='", runtimeStatus, "')");
    // With no UserInterface node yet, the status update is dropped.
    if (getUserInterfaceNode() != null)
      getUserInterfaceNode().onRuntimeStatusUpdated(runtimeStatus);
  }

  public boolean isUserEventsLockedByWebComponent()
  {
    return mUserEventsLockedByWebComponent;
  }

  public void setUserEventsLockedByWebComponent(boolean locked)
  {
    mUserEventsLockedByWebComponent = locked;
  }

  /**
   * The queued user events are sent once the current main-thread work is done.
   */
  public void postUserEvents()
  {
    // At most one flush is pending; several events posted before the main thread reaches it are
    // sent in one write.
    if (!mDvmInputHandler.hasMessages(SEND_USER_EVENTS))
      mDvmInputHandler.sendEmptyMessage(SEND_USER_EVENTS);
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    Log.v("public boolean handleMessage(msg='", msg, "')");
    if (msg.what == SEND_USER_EVENTS)
    {
      sendUserEvents();
    }
    else if (msg.what == DvmChunk.Type.AUI.getByte())
    {
      // The UR application gets a copy because the looper recycles the original message once
      // handleMessage returns.
      if (mURApplication != null)
        mURApplication.getHandler().sendMessage(Message.obtain(msg));
      // The tree is updated in both renderings; NodesManager skips only the controller
      // notifications when a UR application is set.
      mNodesManager.handleMessage((String) msg.obj);
      if (mURApplication == null)
        mActivity.showUserInterface();
    }
    else if (msg.what == DvmChunk.Type.CLOSE.getByte())
    {
      Log.d("[CLIENT] The DVM connection is closed");
      // Finishing leads to onDestroy, which unhooks the activity from the connection.
      mActivity.finish();
    }
    else if (msg.what == HttpDvmRequest.HTTP_REQUEST_ERROR)
    {
      Boast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
    }
    // Every message counts as handled, including unknown codes, which are dropped.
    return true;
  }

  /**
   * All queued events go as one message; it is a user activity unless every event is low priority.
   */
  private void sendUserEvents()
  {
    Log.v("private void sendUserEvents()");
    if (mUserEvents.isEmpty())
      return;
    StringBuilder events = new StringBuilder();
    boolean isUserActivity = false;
    for (AbstractUserEvent event : mUserEvents)
    {
      // Events are joined by single spaces using their toString; e.g. a low-priority event then a
      // normal one give "E1 E2", and isUserActivity becomes true because of the second.
      events.append(events.length() > 0 ? " " : "").append(event);
      isUserActivity |= !event.isLowPriority();
    }
    // The text is built before clearing, so each queued event is sent exactly once.
    mUserEvents.clear();
    mDvmConnection.writeAui(events.toString(), isUserActivity);
  }
}
