/*
 * Models a scrolling area whose attribute types are SCROLL_BARS passed through withLayout; the
 * resulting static array is built once when the class loads and shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A scrolling area.
 */
public class ScrollAreaNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.SCROLL_BARS);

   public ScrollAreaNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SCROLL_AREA; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
