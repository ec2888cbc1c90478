/*
 * Models an extended edit node with no attribute types of its own; getAttributeTypes returns one
 * shared empty array and getType reports XEDIT.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An extended edit.
 */
public class XEditNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public XEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.XEDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
