/*
 * Models a dialog that acts as an action container, exposing its ACTIVE flag through
 * IActionContainerNode. When the node is added it picks its controller from the nearest enclosing
 * window: a NavigatorDialogController for a navigator window, a plain action container controller
 * otherwise. The controller stays null until onAdded has run.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractActionContainerController;
import com.torberex.gma.client.controllers.NavigatorDialogController;
import com.torberex.gma.core.android.Log;

/**
 * The running dialog of a window and its actions.
 */
public class DialogNode extends AbstractAttributesNode implements IActionContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.ACTIVE, AttributeType.DIALOG_TYPE, AttributeType.STYLE, AttributeType.TAG };

   /**
    * Set only in onAdded, so getController returns null before then.
    */
   private AbstractActionContainerController mController;

   public DialogNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.DIALOG; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // Only the dialog of a navigator window lists its actions in the action bar.
      final WindowNode windowNode = getAncestor(WindowNode.class);
      // A dialog with no WindowNode ancestor takes the else branch.
      if (windowNode != null && windowNode.getAuiWindowType() == WindowType.NAVIGATOR)
      {
         mController = new NavigatorDialogController(this);
      }
      else
      {
         // The empty anonymous subclass gives the plain action container behaviour without a
         // controller class of its own.
         mController = new AbstractActionContainerController(this) {};
      }
   }

   @Override
   public AbstractActionContainerController getController() { return mController; }

   /**
    * ACTIVE reads "0" until set, so a new dialog counts as inactive.
    */
   @Override
   public boolean isActive() { return isAuiActive(); }
}
