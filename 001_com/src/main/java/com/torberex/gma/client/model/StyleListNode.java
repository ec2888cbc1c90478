/*
 * Models the list of user interface styles, whose only attribute type is FILE_NAME; getType
 * reports STYLE_LIST and every instance returns the same static attribute array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The styles of the user interface; its children are styles.
 */
public class StyleListNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.FILE_NAME };

   public StyleListNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.STYLE_LIST; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
