/*
 * Models one button of a toolbar with NAME, TEXT, IMAGE, COMMENT, ACTIVE and HIDDEN attribute
 * types, the same list as a top menu command; all instances share one static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A button of a toolbar.
 */
public class ToolBarItemNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT, AttributeType.ACTIVE,
      AttributeType.HIDDEN };

   public ToolBarItemNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOOL_BAR_ITEM; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
