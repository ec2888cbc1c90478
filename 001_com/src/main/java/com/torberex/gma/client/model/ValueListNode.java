/*
 * Models the list of a table column's values; it declares no attribute types, so getAttributeTypes
 * returns one empty array shared by every instance, and getType reports VALUE_LIST.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The values of a column of a table.
 */
public class ValueListNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public ValueListNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.VALUE_LIST; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
