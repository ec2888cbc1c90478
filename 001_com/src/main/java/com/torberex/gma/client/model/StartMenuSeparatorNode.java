/*
 * Models a separator between start menu entries. It has no attribute types, so getAttributeTypes
 * returns a shared empty array and the node is told apart only by getType returning
 * START_MENU_SEPARATOR.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A separator of the start menu.
 */
public class StartMenuSeparatorNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public StartMenuSeparatorNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.START_MENU_SEPARATOR; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
