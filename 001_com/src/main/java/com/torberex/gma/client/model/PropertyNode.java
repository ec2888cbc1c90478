/*
 * One named property holding a VALUE attribute; it declares just NAME and VALUE and adds nothing
 * to the inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A named property.
 */
public class PropertyNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.VALUE };

   public PropertyNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PROPERTY; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
