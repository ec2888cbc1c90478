/*
 * A container node whose attribute list is just what withLayout returns with no extra types; its
 * handling of children comes from the inherited container class.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A grid of widgets.
 */
public class GridNode extends AbstractContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout();

   public GridNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.GRID; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
