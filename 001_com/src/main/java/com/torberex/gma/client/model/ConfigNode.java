/*
 * A node of type CONFIG carrying only a NAME, which reads as "" until set; any other attribute
 * reads as null.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A configuration entry of the front end.
 */
public class ConfigNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME };

   public ConfigNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.CONFIG; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
