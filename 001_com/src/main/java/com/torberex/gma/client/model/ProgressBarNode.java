/*
 * A progress bar declaring its range through VALUE_MIN and VALUE_MAX on top of the list withLayout
 * builds; it builds no controller of its own.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A progress bar widget.
 */
public class ProgressBarNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.VALUE_MIN, AttributeType.VALUE_MAX);

   public ProgressBarNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PROGRESS_BAR; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
