/*
 * Declares the six attribute types a drag and drop state node carries; reading and setting them is
 * left to the inherited attribute methods.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The state of a drag and drop operation.
 */
public class DragDropInfoNode extends AbstractAttributesNode
{
   /**
    * Returned as is by getAttributeTypes and shared by every instance.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.DND_OPERATION, AttributeType.DND_MIME_TYPES, AttributeType.DND_BUFFER, AttributeType.DND_ACCEPTED,
      AttributeType.DND_FEEDBACK, AttributeType.DND_ID_REF };

   public DragDropInfoNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DRAG_DROP_INFO; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
