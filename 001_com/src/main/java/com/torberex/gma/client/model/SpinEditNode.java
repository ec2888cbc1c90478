/*
 * Models a number input with up and down buttons. It differs from the slider model only by lacking
 * ORIENTATION, keeping VALUE_MIN, VALUE_MAX and STEP through withLayout in one shared static
 * array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A number input with up and down buttons.
 */
public class SpinEditNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.VALUE_MIN, AttributeType.VALUE_MAX, AttributeType.STEP);

   public SpinEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SPIN_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
