/*
 * Models a group of the start menu with TEXT and IMAGE attribute types; unlike a start menu
 * command it has no NAME or EXEC, and all instances share one static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A group of the start menu.
 */
public class StartMenuGroupNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.TEXT, AttributeType.IMAGE };

   public StartMenuGroupNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.START_MENU_GROUP; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
