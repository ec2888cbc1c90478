/*
 * An image widget declaring IMAGE, AUTO_SCALE and ACTION on top of the list withLayout builds; it
 * creates no controller, so nothing in this class reacts to ACTION.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An image widget.
 */
public class ImageNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.IMAGE, AttributeType.AUTO_SCALE, AttributeType.ACTION);

   public ImageNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.IMAGE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
