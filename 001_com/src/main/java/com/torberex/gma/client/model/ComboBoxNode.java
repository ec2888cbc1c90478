/*
 * A node of type COMBO_BOX carrying QUERY_EDITABLE, NOT_NULL, colour and bold plus the grid layout
 * attributes; NOT_NULL and BOLD read "0" until set.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A drop-down list widget.
 */
public class ComboBoxNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.QUERY_EDITABLE, AttributeType.NOT_NULL, AttributeType.COLOR, AttributeType.BOLD);

   public ComboBoxNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.COMBO_BOX; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
