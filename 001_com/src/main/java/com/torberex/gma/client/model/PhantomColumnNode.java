/*
 * A hidden table column described only by name, column name, SQL table name and variable type; it
 * holds no VALUE and has no behaviour of its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A table column that is not shown.
 */
public class PhantomColumnNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.COL_NAME, AttributeType.SQL_TAB_NAME, AttributeType.VAR_TYPE };

   public PhantomColumnNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PHANTOM_COLUMN; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
