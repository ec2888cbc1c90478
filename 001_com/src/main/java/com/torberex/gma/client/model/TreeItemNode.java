/*
 * Models one item of a tree view with EXPANDED and HAS_CHILDREN attribute types; getType reports
 * TREE_ITEM and every instance returns the same static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An item of a tree view.
 */
public class TreeItemNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.EXPANDED, AttributeType.HAS_CHILDREN };

   public TreeItemNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TREE_ITEM; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
