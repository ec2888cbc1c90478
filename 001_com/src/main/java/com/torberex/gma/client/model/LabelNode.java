/*
 * A text widget declaring its text, justification, color, bold, underline, reverse and font pitch
 * on top of the withLayout list; unlike EditNode it builds no controller and does not implement
 * IAttributeNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A text widget.
 */
public class LabelNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.TEXT, AttributeType.JUSTIFY, AttributeType.COLOR, AttributeType.BOLD, AttributeType.UNDERLINE,
      AttributeType.REVERSE, AttributeType.FONT_PITCH);

   public LabelNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.LABEL; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
