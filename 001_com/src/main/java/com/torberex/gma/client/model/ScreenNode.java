/*
 * Models a text mode screen node of type SCREEN. It lists no attribute types, so getAttributeTypes
 * hands every instance one shared empty array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A text mode screen.
 */
public class ScreenNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public ScreenNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SCREEN; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
