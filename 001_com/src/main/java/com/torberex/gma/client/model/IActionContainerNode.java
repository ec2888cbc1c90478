package com.torberex.gma.client.model;

/**
 * A node holding the actions of a dialog.
 */
public interface IActionContainerNode extends INode
{
   boolean isActive();
}
