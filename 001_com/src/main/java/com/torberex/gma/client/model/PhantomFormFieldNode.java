/*
 * A hidden form field that keeps a VALUE besides its name, column, SQL table and variable type,
 * but none of the dialog, cursor or display state a FormFieldNode declares.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A form field that is not shown.
 */
public class PhantomFormFieldNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.COL_NAME, AttributeType.SQL_TAB_NAME, AttributeType.VAR_TYPE,
      AttributeType.VALUE };

   public PhantomFormFieldNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PHANTOM_FORM_FIELD; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
