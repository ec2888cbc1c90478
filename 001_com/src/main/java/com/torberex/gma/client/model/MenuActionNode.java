/*
 * One menu choice, described by name, text, image and comment and switched by ACTIVE and HIDDEN;
 * it declares attributes only, builds no controller and does not implement IActionNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A choice of a menu.
 */
public class MenuActionNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT, AttributeType.ACTIVE,
      AttributeType.HIDDEN };

   public MenuActionNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.MENU_ACTION; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
