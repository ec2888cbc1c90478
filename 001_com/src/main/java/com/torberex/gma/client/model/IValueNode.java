package com.torberex.gma.client.model;

/**
 * A node holding a value the user edits.
 */
public interface IValueNode extends INode
{
   String getAuiValue();
}
