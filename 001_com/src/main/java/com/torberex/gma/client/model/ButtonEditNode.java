/*
 * Extends the edit node with an action button: it carries the edit attributes plus ACTION,
 * ACTION_ACTIVE, IMAGE and NOT_EDITABLE, and reports ACTION and ACTION_ACTIVE to IActionNode. A
 * ButtonEditController is created only under a form field.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.ButtonEditController;
import com.torberex.gma.core.android.Log;

/**
 * An edit with a button that fires the node's action.
 */
public class ButtonEditNode extends EditNode implements IActionNode
{
   /**
    * Appended after EditNode's list, so any attribute an edit carries is carried here too.
    */
   private static final AttributeType[] BUTTON_EDIT_ATTRIBUTE_TYPES = concat(EDIT_ATTRIBUTE_TYPES,
         AttributeType.ACTION, AttributeType.ACTION_ACTIVE, AttributeType.IMAGE, AttributeType.NOT_EDITABLE);

   public ButtonEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.BUTTON_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return BUTTON_EDIT_ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // Under any other parent this method leaves mController unchanged.
      if (getParent() instanceof FormFieldNode)
      {
         // The parent form field is passed for both of the controller's node arguments.
         mController = new ButtonEditController(this, (FormFieldNode) getParent(), (FormFieldNode) getParent());
      }
   }

   /**
    * Unlike ActionNode, the action name comes from ACTION, not NAME.
    */
   @Override
   public String getActionName() { return getAttribute(AttributeType.ACTION); }

   /**
    * Unset ACTION_ACTIVE defaults to "0", so the button's action reads inactive until the DVM sets
    * it.
    */
   @Override
   public boolean isActionActive() { return isAuiActionActive(); }

   public boolean isAuiActionActive() { return getAuiBool(AttributeType.ACTION_ACTIVE); }
   public boolean isAuiNotEditable() { return getAuiBool(AttributeType.NOT_EDITABLE); }
}
