/*
 * A container node that adds one attribute, its title TEXT, to the list withLayout builds; it has
 * no controller or behaviour of its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A titled group of widgets.
 */
public class GroupNode extends AbstractContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.TEXT);

   public GroupNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.GROUP; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
