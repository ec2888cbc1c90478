/*
 * Models one name and value pair of a style, with NAME and VALUE as its attribute types, shared by
 * every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An attribute of a style.
 */
public class StyleAttributeNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.VALUE };

   public StyleAttributeNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.STYLE_ATTRIBUTE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   /**
    * Returns the raw VALUE attribute string as getAttribute gives it, with no parsing or
    * conversion.
    */
   public String getAuiValue() { return getAttribute(AttributeType.VALUE); }
}
