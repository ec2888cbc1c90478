/*
 * Models a rectangle node whose attribute types are COLOR passed through withLayout, the helper
 * the other grid-layoutable nodes also use; every instance returns the same static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A rectangle.
 */
public class RectangleNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.COLOR);

   public RectangleNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.RECTANGLE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
