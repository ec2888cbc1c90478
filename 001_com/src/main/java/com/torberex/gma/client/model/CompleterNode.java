/*
 * A node of type COMPLETER that carries only SIZE, which reads "0" until set, and gets a
 * CompleterController when it is added.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.CompleterController;
import com.torberex.gma.core.android.Log;

/**
 * The proposals of an edit; its children are items.
 */
public class CompleterNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.SIZE };

   /**
    * Null until onAdded runs, so getController returns null before the node is added.
    */
   private CompleterController mController;

   public CompleterNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.COMPLETER; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new CompleterController(this);
   }

   @Override
   public CompleterController getController() { return mController; }
}
