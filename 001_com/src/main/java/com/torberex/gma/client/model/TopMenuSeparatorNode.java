/*
 * Models a separator between top menu entries. It declares no attribute types, so
 * getAttributeTypes returns a shared empty array and getType reports TOP_MENU_SEPARATOR.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A separator of the top menu.
 */
public class TopMenuSeparatorNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public TopMenuSeparatorNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOP_MENU_SEPARATOR; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
