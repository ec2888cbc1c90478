/*
 * Names the table whose fields a record view groups, through its single TAB_NAME attribute; it has
 * no behaviour beyond the inherited attribute handling.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The fields of a screen record.
 */
public class RecordViewNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.TAB_NAME };

   public RecordViewNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.RECORD_VIEW; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
