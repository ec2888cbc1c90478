/*
 * Models a folder whose controller is created when the node is added to the tree; before onAdded
 * runs, getController returns null.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.FolderController;
import com.torberex.gma.core.android.Log;

/**
 * A tab set; its children are pages.
 */
public class FolderNode extends AbstractGridLayoutableNode
{
   /**
    * The list withLayout builds from NAME alone.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME);

   private FolderController mController;

   public FolderNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FOLDER; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // A new controller replaces any earlier one each time onAdded runs.
      mController = new FolderController(this);
   }

   @Override
   public FolderController getController() { return mController; }
}
