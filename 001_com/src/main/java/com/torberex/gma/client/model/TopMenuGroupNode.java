/*
 * Models a group of the top menu with TEXT, IMAGE, ACTIVE and HIDDEN attribute types; unlike a top
 * menu command it has no NAME or COMMENT, and all instances share one array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A group of the top menu.
 */
public class TopMenuGroupNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.TEXT, AttributeType.IMAGE, AttributeType.ACTIVE, AttributeType.HIDDEN };

   public TopMenuGroupNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOP_MENU_GROUP; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
