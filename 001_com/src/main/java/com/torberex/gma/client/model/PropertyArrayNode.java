/*
 * A named list of properties; it declares only NAME, so its entries are not attributes of this
 * node, and it adds no behaviour of its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A list of properties.
 */
public class PropertyArrayNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME };

   public PropertyArrayNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PROPERTY_ARRAY; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
