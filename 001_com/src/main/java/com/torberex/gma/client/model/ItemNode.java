/*
 * One choice of a list, such as a radio group's item, described by NAME, TEXT and IMAGE
 * attributes, with no behaviour of its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A choice of a list widget.
 */
public class ItemNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE };

   public ItemNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ITEM; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
