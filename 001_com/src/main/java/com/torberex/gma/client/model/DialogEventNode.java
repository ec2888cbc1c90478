/*
 * A node of type DIALOG_EVENT carrying a name, event type and ACTIVE flag; ACTIVE reads "0" until
 * set, so the event counts as inactive by default.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An event a dialog waits for.
 */
public class DialogEventNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.DIALOG_EVENT_TYPE, AttributeType.ACTIVE };

   public DialogEventNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DIALOG_EVENT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
