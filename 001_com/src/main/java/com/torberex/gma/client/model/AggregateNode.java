/*
 * A node of type AGGREGATE carrying a name, value, aggregate type and text; none of these has a
 * default, so each reads as "" until the DVM sets it.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A computed summary value of a table column.
 */
public class AggregateNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.VALUE, AttributeType.AGGREGATE_TYPE, AttributeType.AGGREGATE_TEXT };

   public AggregateNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.AGGREGATE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
