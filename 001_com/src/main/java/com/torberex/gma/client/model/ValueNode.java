/*
 * Models one value of a table column with VALUE and IMAGE attribute types; getType reports VALUE
 * and every instance returns the same static array from getAttributeTypes.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A value of a column of a table.
 */
public class ValueNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.VALUE, AttributeType.IMAGE };

   public ValueNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.VALUE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
