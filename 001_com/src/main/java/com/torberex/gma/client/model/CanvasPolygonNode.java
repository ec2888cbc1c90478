/*
 * A node of type CANVAS_POLYGON carrying a single XY_LIST string for its points plus fill colour
 * and action; unset, each reads as "" since none has a default.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A polygon drawn in a canvas.
 */
public class CanvasPolygonNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.XY_LIST, AttributeType.FILL_COLOR, AttributeType.ACTION };

   public CanvasPolygonNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS_POLYGON; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
