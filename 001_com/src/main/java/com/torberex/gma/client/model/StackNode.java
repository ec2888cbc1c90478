/*
 * Models a stacked layout node with NAME passed through withLayout. It owns a StackController that
 * is created only in onAdded, so getController returns null until the node has been added.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.StackController;
import com.torberex.gma.core.android.Log;

/**
 * A stacked layout.
 */
public class StackNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME);

   private StackController mController;

   public StackNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.STACK; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // A new controller replaces any earlier one each time onAdded runs.
      mController = new StackController(this);
   }

   @Override
   public StackController getController() { return mController; }
}
