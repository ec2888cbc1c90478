/*
 * Wraps an action node as a user event whose text names the node by idRef, and fires it after the
 * steps the action needs first. An 'interrupt' action goes straight to the DVM connection. Other
 * active actions may first fire a ConfigureEvent that switches the current window, then flush a
 * modified value from the focused widget. Only then are they passed to AbstractUserEvent.fire.
 */
package com.torberex.gma.client.userevents;

import com.torberex.gma.client.controllers.AbstractFocusableController;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionNode;
import com.torberex.gma.client.model.IBackgroundActionNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.core.android.Log;

public class ActionEvent extends AbstractUserEvent
{
  /**
   * Text form of the event; for idRef 12 it reads {ActionEvent 0 {{idRef "12"}}}.
   */
  StringBuilder mEvent = new StringBuilder();

  public ActionEvent(IActionNode node)
  {
    super(node);

    Log.v("public ActionEvent(node='", node, "')");

    mEvent.append("{ActionEvent 0 {{idRef \"");
    mEvent.append(node.getIdRef());
    mEvent.append("\"}}}");
  }

  @Override
  public IActionNode getNode()
  {
    return (IActionNode) super.getNode();
  }

  @Override
  public String toString()
  {
    return mEvent.toString();
  }

  @Override
  public void fire()
  {
    Log.v("public void fire()");

    IActionNode actionNode = getNode();
    // Interrupt fires even when the action is inactive, and super.fire is never called for it.
    boolean mustInterrupt = actionNode.getActionName().equals("interrupt");
    boolean fire = actionNode.isActionActive() || mustInterrupt;
    // Without an application and user interface node nothing is fired, so an action on a detached
    // node is dropped without logging.
    if (fire && actionNode.getApplication() != null
        && actionNode.getApplication().getUserInterfaceNode() != null)
    {
      if (mustInterrupt)
      {
        actionNode.getApplication().getActivity().getDvmConnection().interrupt();
      }
      else
      {
        // Send an optional ConfigureEvent if the current window is changing
        UserInterfaceNode userInterfaceNode = actionNode.getApplication().getUserInterfaceNode();
        if (isUserActionEvent())
        {
          WindowNode eventWindowNode = actionNode.getAncestor(WindowNode.class);
          WindowNode currentWindowNode = userInterfaceNode.getCurrentWindowNode();
          // Navigator windows and background actions never switch the current window, and the
          // ConfigureEvent is fired before this action so the switch comes first.
          if ((eventWindowNode != null) && (eventWindowNode.getAuiWindowType() != AbstractNode.WindowType.NAVIGATOR) && (eventWindowNode != currentWindowNode))
          {
            new ConfigureEvent(userInterfaceNode).add(AbstractNode.AttributeType.CURRENT_WINDOW, Integer.toString(eventWindowNode.getIdRef())).fire();
          }
        }

        AbstractNode focusedNode = userInterfaceNode.getFocusedNode();
        // The focused widget's pending value is sent unless it is the node the event came from.
        if (focusedNode != null && (getFromNode() == null || focusedNode != getFromNode()))
        {
          if (focusedNode.getController() instanceof AbstractFocusableController)
          {
            ((AbstractFocusableController) focusedNode.getController()).sendValueIfModified();
          }
        }

        super.fire();
      }
    }
  }

  /**
   * @return true if the action is not a background action.
   */
  private boolean isUserActionEvent()
  {
    // An action counts as background if its node type says so or its action name matches an entry
    // of IBackgroundActionNode.IDENTIFIERS, ignoring case.
    IActionNode actionNode = getNode();
    boolean isUserEvent = !(actionNode instanceof IBackgroundActionNode);
    if (isUserEvent)
    {
      for (String identifier : IBackgroundActionNode.IDENTIFIERS)
      {
        if (actionNode.getActionName().equalsIgnoreCase(identifier))
          return false;
      }
    }
    return isUserEvent;
  }
}
