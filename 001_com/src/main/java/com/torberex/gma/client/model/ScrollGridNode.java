/*
 * Models a grid repeated in rows. Its attribute types, PAGE_SIZE, SIZE, OFFSET and
 * WANT_FIXED_PAGE_SIZE passed through withLayout, form one static array built at class load and
 * shared by every instance.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A grid repeated in rows.
 */
public class ScrollGridNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.PAGE_SIZE, AttributeType.SIZE, AttributeType.OFFSET, AttributeType.WANT_FIXED_PAGE_SIZE);

   public ScrollGridNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.SCROLL_GRID; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
