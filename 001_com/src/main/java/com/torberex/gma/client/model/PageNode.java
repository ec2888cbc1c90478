/*
 * Models one tab of a folder. Its label text, image, visibility, action and tab order are held as
 * attributes, and a PageController is built when the node is added to the tree.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.PageController;
import com.torberex.gma.core.android.Log;

/**
 * A tab of a folder.
 */
public class PageNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.HIDDEN, AttributeType.ACTION,
      AttributeType.TAB_INDEX, AttributeType.STYLE, AttributeType.TAG };

   /**
    * Null until onAdded runs; each call of onAdded replaces it with a new controller.
    */
   private PageController mController;

   public PageNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.PAGE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new PageController(this);
   }

   @Override
   public PageController getController() { return mController; }
}
