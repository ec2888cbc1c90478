/*
 * Groups image fonts; it declares no attribute types, so getAttributeTypes returns an empty array
 * shared by all instances.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The list of image fonts.
 */
public class ImageFontsNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {};

   public ImageFontsNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.IMAGE_FONTS; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
