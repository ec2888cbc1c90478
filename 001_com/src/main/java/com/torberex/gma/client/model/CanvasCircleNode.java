/*
 * A node of type CANVAS_CIRCLE carrying a start point, diameter, fill colour and action; it holds
 * no grid layout attributes, and unset values read as "" since none has a default.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A circle drawn in a canvas.
 */
public class CanvasCircleNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.START_X, AttributeType.START_Y, AttributeType.DIAMETER, AttributeType.FILL_COLOR,
      AttributeType.ACTION };

   public CanvasCircleNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS_CIRCLE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
