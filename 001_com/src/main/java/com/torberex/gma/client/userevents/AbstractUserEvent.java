package com.torberex.gma.client.userevents;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

/**
 * An event for the DVM. fire() queues it in the application; the queued events go out together as
 * one message when the DVM input handler runs next.
 */
public abstract class AbstractUserEvent
{
  private final INode mNode;
  private boolean     mNoSibling;
  private boolean     mLowPriority;

  public AbstractUserEvent(INode node)
  {
    mNode = node;
  }

  public INode getNode()
  {
    return mNode;
  }

  /**
   * @return the node the event comes from.
   */
  public AbstractNode getFromNode()
  {
    return mNode instanceof AbstractNode ? (AbstractNode) mNode : null;
  }

  /**
   * The event is dropped when other events are already waiting to be sent.
   */
  public AbstractUserEvent noSibling()
  {
    mNoSibling = true;
    return this;
  }

  /**
   * The event is not a user activity (it does not keep the session alive).
   */
  public AbstractUserEvent lowPriority()
  {
    mLowPriority = true;
    return this;
  }

  public boolean isLowPriority()
  {
    return mLowPriority;
  }

  public void fire()
  {
    Log.v("public void fire()");
    Application application = getNode().getApplication();
    ArrayList<AbstractUserEvent> events = application.getUserEvents();
    if (mNoSibling && !events.isEmpty())
    {
      Log.d("[CLIENT][EVENT] Dropped ", this, ": other events are waiting");
      return;
    }
    events.add(this);
    application.postUserEvents();
  }
}
