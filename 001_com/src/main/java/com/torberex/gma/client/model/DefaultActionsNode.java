/*
 * A node of type DEFAULT_ACTIONS that carries no attribute, so an unset attribute always reads as
 * null; a value the DVM sets is still returned, since stored values are checked first.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The actions a dialog gets by default.
 */
public class DefaultActionsNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public DefaultActionsNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DEFAULT_ACTIONS; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
