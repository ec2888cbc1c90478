/*
 * A node of type CANVAS_TEXT carrying a start point, text, anchor, fill colour and action; it
 * holds no grid layout attributes, and unset values read as "" since none has a default.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A text drawn in a canvas.
 */
public class CanvasTextNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.START_X, AttributeType.START_Y, AttributeType.TEXT, AttributeType.ANCHOR,
      AttributeType.FILL_COLOR, AttributeType.ACTION };

   public CanvasTextNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS_TEXT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
