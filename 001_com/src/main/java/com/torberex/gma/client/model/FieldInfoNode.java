/*
 * Holds a record field's name and the reference to its node, with no behaviour beyond the
 * inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A field of a screen record.
 */
public class FieldInfoNode extends AbstractAttributesNode
{
   /**
    * Only these two attribute types are declared for this node.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.NODE_ID_REF };

   public FieldInfoNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FIELD_INFO; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
