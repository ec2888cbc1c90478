/*
 * A node of type ACTION_DEFAULT_LIST whose only carried attribute is FILE_NAME; left unset it
 * reads as "" through the inherited default lookup, and any other attribute reads as null.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The default decorations of actions.
 */
public class ActionDefaultListNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.FILE_NAME };

   public ActionDefaultListNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ACTION_DEFAULT_LIST; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
