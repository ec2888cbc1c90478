/*
 * A node of type CANVAS carrying only its name plus the grid layout attributes, so the drawing
 * area is placed and sized as a grid cell.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A drawing area.
 */
public class CanvasNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME);

   public CanvasNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
