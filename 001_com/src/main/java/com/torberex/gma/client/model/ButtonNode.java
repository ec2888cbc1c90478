/*
 * A node of type BUTTON carrying its name, text, image, comment, action and action-active flag
 * plus the grid layout attributes; ACTION_ACTIVE reads "0" until set.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A push button widget.
 */
public class ButtonNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT, AttributeType.ACTION,
      AttributeType.ACTION_ACTIVE);

   public ButtonNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.BUTTON; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
