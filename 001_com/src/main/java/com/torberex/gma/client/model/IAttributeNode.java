package com.torberex.gma.client.model;

/**
 * The display attributes a widget node carries.
 */
public interface IAttributeNode
{
   boolean isAuiReverse();

   AbstractNode.Color getAuiColor();

   boolean isAuiUnderline();
}
