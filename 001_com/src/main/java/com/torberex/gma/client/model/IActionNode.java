package com.torberex.gma.client.model;

/**
 * A node that fires an action: its action name and whether the action may fire now.
 */
public interface IActionNode extends INode
{
   String getActionName();

   boolean isActionActive();
}
