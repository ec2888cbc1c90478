/*
 * Models a program entry of the start menu, carrying NAME, TEXT, IMAGE and EXEC attribute types in
 * a plain array, not through withLayout; it extends AbstractAttributesNode instead of the
 * grid-layoutable base.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A program of the start menu.
 */
public class StartMenuCommandNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.EXEC };

   public StartMenuCommandNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.START_MENU_COMMAND; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
