/*
 * Models the tree of a tree view, a node with no attribute types of its own; getAttributeTypes
 * returns one empty array shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The tree of a tree view.
 */
public class TreeInfoNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public TreeInfoNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TREE_INFO; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
