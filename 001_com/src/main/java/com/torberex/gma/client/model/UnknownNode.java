package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A node of a type the client does not know.
 */
public class UnknownNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public UnknownNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.UNKNOWN; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
