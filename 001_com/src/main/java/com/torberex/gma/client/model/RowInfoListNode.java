/*
 * Models the node that groups a table's row information. It declares no attribute types of its
 * own, so every instance returns the same shared empty array from getAttributeTypes.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The information of the rows of a table.
 */
public class RowInfoListNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public RowInfoListNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ROW_INFO_LIST; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
