/*
 * Models the top menu itself, whose attribute types are only STYLE and TAG; getType reports
 * TOP_MENU and every instance returns the same static array.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The top menu.
 */
public class TopMenuNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.STYLE, AttributeType.TAG };

   public TopMenuNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TOP_MENU; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
