/*
 * A node of type CANVAS_LINE carrying start and end points, fill colour and action; it holds no
 * grid layout attributes, and unset coordinates read as "" since none has a default.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A line drawn in a canvas.
 */
public class CanvasLineNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.START_X, AttributeType.START_Y, AttributeType.END_X, AttributeType.END_Y,
      AttributeType.FILL_COLOR, AttributeType.ACTION };

   public CanvasLineNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS_LINE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
