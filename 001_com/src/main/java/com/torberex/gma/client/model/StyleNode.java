/*
 * Models a single style node with NAME as its only attribute type; getType reports STYLE, and
 * getAttributeTypes hands the same static array to every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A style, named like "Edit.big:focus"; its children are its attributes.
 */
public class StyleNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME };

   public StyleNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.STYLE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
