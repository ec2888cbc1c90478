/*
 * Declares a form's attributes, its name, text and font pitch, through withLayout on top of the
 * container behaviour it inherits; it builds no controller itself.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A form: the content of a window.
 */
public class FormNode extends AbstractContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME, AttributeType.TEXT, AttributeType.FONT_PITCH);

   public FormNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FORM; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
