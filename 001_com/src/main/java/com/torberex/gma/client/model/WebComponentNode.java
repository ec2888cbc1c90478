/*
 * Models a web component node with COMPONENT_TYPE passed through withLayout. It owns a
 * WebComponentController built in onAdded, so getController returns null until the node has been
 * added.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.WebComponentController;
import com.torberex.gma.core.android.Log;

/**
 * A web component; its value is in its field.
 */
public class WebComponentNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.COMPONENT_TYPE);

   private WebComponentController mController;

   public WebComponentNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.WEB_COMPONENT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // Each call to onAdded builds a fresh controller and drops the previous one.
      mController = new WebComponentController(this);
   }

   @Override
   public WebComponentController getController() { return mController; }
}
