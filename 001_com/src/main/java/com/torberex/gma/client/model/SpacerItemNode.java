/*
 * Models an empty cell that only takes space. It calls withLayout with no extra types, so its
 * attribute types are only what that helper supplies, shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An empty cell that takes space.
 */
public class SpacerItemNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout();

   public SpacerItemNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SPACER_ITEM; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
