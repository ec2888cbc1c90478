/*
 * Models the container of a table's actions. It declares no attribute types, so getAttributeTypes
 * returns one empty array shared by every instance, and getType reports TABLE_ACTIONS.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The actions of a table.
 */
public class TableActionsNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public TableActionsNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TABLE_ACTIONS; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
