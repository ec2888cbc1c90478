/*
 * Models one table column. Its attribute types cover the header text and image, the column and SQL
 * table names, the variable type, flags such as ACTIVE, HIDDEN, NO_ENTRY and the UN- options,
 * aggregate text and value, tab index, style and tag. They sit in a plain array, not withLayout,
 * as the class extends AbstractAttributesNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A column of a table.
 */
public class TableColumnNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COL_NAME, AttributeType.SQL_TAB_NAME,
      AttributeType.VAR_TYPE, AttributeType.ACTIVE, AttributeType.HIDDEN, AttributeType.NO_ENTRY,
      AttributeType.UNHIDABLE, AttributeType.UNMOVABLE, AttributeType.UNSIZABLE, AttributeType.UNSORTABLE,
      AttributeType.AGGREGATE_TEXT, AttributeType.AGGREGATE_VALUE, AttributeType.TAB_INDEX, AttributeType.STYLE,
      AttributeType.TAG };

   public TableColumnNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TABLE_COLUMN; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
