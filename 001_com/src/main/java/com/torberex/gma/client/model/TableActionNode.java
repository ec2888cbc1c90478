/*
 * Models one action of a table with NAME and ACTION_ID_REF attribute types; getType reports
 * TABLE_ACTION and every instance returns the same static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An action of a table.
 */
public class TableActionNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.ACTION_ID_REF };

   public TableActionNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TABLE_ACTION; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
