package com.torberex.gma.client;

import android.os.Bundle;

import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DialogNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

/**
 * Native rendering: shows the UserInterface node's view, built by the controllers.
 */
public class MainActivity extends AbstractClientActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);
    bootstrapInteractivity();
  }

  /**
   * Back fires the first active action of the current window's dialog named in BACK_ACTIONS, as a
   * tap would; with none active, Back does nothing and the program keeps its window.
   */
  @Override
  public void onBackPressed()
  {
    Log.v("public void onBackPressed()");
    UserInterfaceNode userInterfaceNode = getCurrentApplication().getUserInterfaceNode();
    WindowNode windowNode = userInterfaceNode == null ? null : userInterfaceNode.getCurrentWindowNode();
    if (windowNode == null)
      return;
    for (String name : BACK_ACTIONS)
      for (DialogNode dialogNode : windowNode.getChildren(DialogNode.class))
        for (ActionNode actionNode : dialogNode.getChildren(ActionNode.class))
          if (name.equals(actionNode.getActionName()) && actionNode.isActionActive())
          {
            new ActionEvent(actionNode).fire();
            return;
          }
  }
}
