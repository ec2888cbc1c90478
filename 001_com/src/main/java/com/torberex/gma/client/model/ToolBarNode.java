/*
 * Models a toolbar with BUTTON_TEXT_HIDDEN, STYLE and TAG attribute types; getType reports
 * TOOL_BAR and the static array is shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A toolbar.
 */
public class ToolBarNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.BUTTON_TEXT_HIDDEN, AttributeType.STYLE, AttributeType.TAG };

   public ToolBarNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOOL_BAR; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
