/*
 * Gives a container node a ContainerController when the node is added, so the views of its child
 * widgets are laid out through it; the grid-cell attributes come from its parent class.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.ContainerController;
import com.torberex.gma.core.android.Log;

/**
 * A node holding widgets: its controller lays out their views.
 */
abstract class AbstractContainerNode extends AbstractGridLayoutableNode
{
   /**
    * Null until onAdded runs, so getController returns null before the node is added.
    */
   private ContainerController mController;

   AbstractContainerNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new ContainerController(this);
   }

   @Override
   public ContainerController getController() { return mController; }
}
