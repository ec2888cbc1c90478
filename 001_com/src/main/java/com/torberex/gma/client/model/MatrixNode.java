/*
 * Declares the attributes of a field repeated over rows: much of the field state FormFieldNode
 * declares, plus row paging through CURRENT_ROW, PAGE_SIZE, SIZE and OFFSET; it builds no
 * controller itself.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A field repeated in rows.
 */
public class MatrixNode extends AbstractAttributesNode
{
   /**
    * Unlike the list in FormFieldNode, this one holds no VALUE attribute type.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.COL_NAME, AttributeType.SQL_TAB_NAME, AttributeType.DIALOG_TYPE,
      AttributeType.ACTIVE, AttributeType.VAR_TYPE, AttributeType.CURRENT_ROW, AttributeType.PAGE_SIZE,
      AttributeType.SIZE, AttributeType.OFFSET, AttributeType.CURSOR, AttributeType.CURSOR2, AttributeType.HIDDEN,
      AttributeType.TAB_INDEX, AttributeType.STYLE, AttributeType.TAG };

   public MatrixNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.MATRIX; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
