/*
 * A node of type CANVAS_ARC carrying start point, diameter, start and extent angles, fill colour
 * and action; with no grid layout attributes, its position comes from START_X and START_Y.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An arc drawn in a canvas.
 */
public class CanvasArcNode extends AbstractAttributesNode
{
   /**
    * None of these has a DEFAULTS entry, so unset coordinates read as "" rather than "0", though
    * getAuiInt would still give 0.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.START_X, AttributeType.START_Y, AttributeType.DIAMETER, AttributeType.START_DEGREES,
      AttributeType.EXTENT_DEGREES, AttributeType.FILL_COLOR, AttributeType.ACTION };

   public CanvasArcNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CANVAS_ARC; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
