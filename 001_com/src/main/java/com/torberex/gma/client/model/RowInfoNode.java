/*
 * Models the information of one table row, whose only attribute type is SELECTED; getType reports
 * ROW_INFO and every instance returns the same static array from getAttributeTypes.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The information of a row of a table.
 */
public class RowInfoNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.SELECTED };

   public RowInfoNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ROW_INFO; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
