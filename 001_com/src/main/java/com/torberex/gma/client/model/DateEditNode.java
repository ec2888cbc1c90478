/*
 * A node of type DATE_EDIT carrying FORMAT, colour and bold plus the grid layout attributes; BOLD
 * reads "0" until set, and FORMAT reads "".
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A date input widget.
 */
public class DateEditNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.FORMAT, AttributeType.COLOR, AttributeType.BOLD);

   public DateEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DATE_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
