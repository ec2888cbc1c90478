/*
 * A named dictionary of properties; NAME is its only declared attribute type, and it has nothing
 * beyond the inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A dictionary of properties.
 */
public class PropertyDictNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME };

   public PropertyDictNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PROPERTY_DICT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
