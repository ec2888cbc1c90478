/*
 * Models a table widget. It extends AbstractMultipleValuesContainerNode yet still builds its
 * attribute types through withLayout, adding name, dialog type, current row and column, paging by
 * PAGE_SIZE, SIZE and OFFSET, sort column and type, multi-row selection, double click and IS_TREE.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A table widget.
 */
public class TableNode extends AbstractMultipleValuesContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME, AttributeType.DIALOG_TYPE, AttributeType.ACTIVE, AttributeType.CURRENT_ROW,
      AttributeType.CURRENT_COLUMN, AttributeType.PAGE_SIZE, AttributeType.SIZE, AttributeType.OFFSET,
      AttributeType.SORT_COLUMN, AttributeType.SORT_TYPE, AttributeType.MULTI_ROW_SELECTION,
      AttributeType.DOUBLE_CLICK, AttributeType.IS_TREE);

   public TableNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TABLE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
