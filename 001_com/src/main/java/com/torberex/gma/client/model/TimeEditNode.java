/*
 * Models a time input widget whose attribute types are FORMAT, COLOR and BOLD passed through
 * withLayout, in one static array built at class load and shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A time input widget.
 */
public class TimeEditNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.FORMAT, AttributeType.COLOR, AttributeType.BOLD);

   public TimeEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TIME_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
