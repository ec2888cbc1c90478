/*
 * The widget of a hidden field; it declares no attribute types, so getAttributeTypes returns an
 * empty array shared by all instances, and it has no controller.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The widget of a field that is not shown.
 */
public class PhantomEditNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public PhantomEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PHANTOM_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
