/*
 * Models a command of the top menu carrying NAME, TEXT, IMAGE, COMMENT, ACTIVE and HIDDEN,
 * matching the toolbar button's list; getType reports TOP_MENU_COMMAND, and every instance returns
 * the same static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A command of the top menu.
 */
public class TopMenuCommandNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT, AttributeType.ACTIVE,
      AttributeType.HIDDEN };

   public TopMenuCommandNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOP_MENU_COMMAND; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
