/*
 * Carries one parameter of a function call as its data type, value and null flag; getAuiValue
 * returns null when no VALUE attribute is present.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A parameter of a function call.
 */
public class FunctionCallParameterNode extends AbstractAttributesNode
{
   /**
    * IS_NULL is declared apart from VALUE; getAuiValue reads only VALUE.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.DATA_TYPE, AttributeType.VALUE, AttributeType.IS_NULL };

   public FunctionCallParameterNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FUNCTION_CALL_PARAMETER; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   /**
    * Null when the DVM gave no value.
    */
   public String getAuiValue() { return hasAttribute(AttributeType.VALUE) ? getAttribute(AttributeType.VALUE) : null; }
}
