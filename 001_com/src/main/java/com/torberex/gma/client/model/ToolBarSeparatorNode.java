/*
 * Models a separator between toolbar buttons; it declares no attribute types, so getAttributeTypes
 * returns one shared empty array and getType reports TOOL_BAR_SEPARATOR.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A separator of a toolbar.
 */
public class ToolBarSeparatorNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public ToolBarSeparatorNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOOL_BAR_SEPARATOR; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
