/*
 * Ties a column name to a field through COL_NAME and FIELD_ID_REF attributes; it declares only
 * these two types and adds no behaviour.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A field of a record view.
 */
public class LinkNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.COL_NAME, AttributeType.FIELD_ID_REF };

   public LinkNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.LINK; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
