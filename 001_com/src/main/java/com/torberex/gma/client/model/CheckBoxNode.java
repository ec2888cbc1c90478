/*
 * A node of type CHECK_BOX carrying its text, checked and unchecked values, NOT_NULL, colour and
 * bold plus the grid layout attributes; NOT_NULL and BOLD read "0" until set.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A check box widget.
 */
public class CheckBoxNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.TEXT, AttributeType.VALUE_CHECKED, AttributeType.VALUE_UNCHECKED, AttributeType.NOT_NULL,
      AttributeType.COLOR, AttributeType.BOLD);

   public CheckBoxNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CHECK_BOX; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
