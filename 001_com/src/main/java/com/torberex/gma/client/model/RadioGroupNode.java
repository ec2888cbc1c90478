/*
 * Models a radio button group with orientation, NOT_NULL, color and bold attributes on top of the
 * withLayout list. A RadioGroupController is built when the node is added to the tree.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.RadioGroupController;
import com.torberex.gma.core.android.Log;

/**
 * A radio button group; its children are items.
 */
public class RadioGroupNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.ORIENTATION, AttributeType.NOT_NULL, AttributeType.COLOR, AttributeType.BOLD);

   /**
    * Null until onAdded runs, so getController returns null before the node is added.
    */
   private RadioGroupController mController;

   public RadioGroupNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.RADIO_GROUP; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new RadioGroupController(this);
   }

   @Override
   public RadioGroupController getController() { return mController; }
}
