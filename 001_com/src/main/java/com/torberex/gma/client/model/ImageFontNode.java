/*
 * Declares a named image font and the file it comes from, as NAME and FILE_NAME attributes; it has
 * no behaviour beyond the inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A font whose glyphs serve as images.
 */
public class ImageFontNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.FILE_NAME };

   public ImageFontNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.IMAGE_FONT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
