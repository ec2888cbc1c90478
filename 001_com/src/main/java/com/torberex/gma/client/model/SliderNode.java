/*
 * Models a slider widget whose attribute types are VALUE_MIN, VALUE_MAX, STEP and ORIENTATION
 * passed through withLayout; the array is built once at class load and returned to every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A slider widget.
 */
public class SliderNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.VALUE_MIN, AttributeType.VALUE_MAX, AttributeType.STEP, AttributeType.ORIENTATION);

   public SliderNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SLIDER; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
