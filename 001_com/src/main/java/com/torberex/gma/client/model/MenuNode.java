/*
 * Declares a menu dialog's text, image, active flag, style and tag; it has no controller and no
 * behaviour beyond the inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A menu dialog.
 */
public class MenuNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.TEXT, AttributeType.IMAGE, AttributeType.ACTIVE, AttributeType.STYLE, AttributeType.TAG };

   public MenuNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.MENU; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
