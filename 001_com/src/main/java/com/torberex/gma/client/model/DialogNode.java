package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.NavigatorDialogController;
import com.torberex.gma.core.android.Log;

/**
 * The running dialog of a window and its actions.
 */
public class DialogNode extends AbstractAttributesNode implements IActionContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.ACTIVE, AttributeType.DIALOG_TYPE, AttributeType.STYLE, AttributeType.TAG };

   private NavigatorDialogController mController;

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

      mController = new NavigatorDialogController(this);
   }

   @Override
   public NavigatorDialogController getController() { return mController; }

   @Override
   public boolean isActive() { return isAuiActive(); }
}
