/*
 * A node of type DIALOG_INFO carrying only a NAME, which reads as "" until set; any other
 * attribute reads as null.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * Information about a dialog.
 */
public class DialogInfoNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME };

   public DialogInfoNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DIALOG_INFO; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
