/*
 * Models an idle or timer action fired by the client. It counts as a background action through
 * IBackgroundActionNode, takes its action name from NAME and its active state from ACTIVE, and
 * builds its IdleActionController when added to the tree; getController is null before that.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.IdleActionController;
import com.torberex.gma.core.android.Log;

/**
 * An action the client fires itself after TIMEOUT seconds.
 */
public class IdleActionNode extends AbstractAttributesNode implements IBackgroundActionNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.ACTIVE, AttributeType.TIMEOUT, AttributeType.IS_TIMER };

   private IdleActionController mController;

   public IdleActionNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.IDLE_ACTION; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new IdleActionController(this);
   }

   @Override
   public IdleActionController getController() { return mController; }

   @Override
   public String getActionName() { return getAuiName(); }

   @Override
   public boolean isActionActive() { return isAuiActive(); }

   /**
    * IS_TIMER and TIMEOUT are read as a boolean and an int through the inherited helpers; how they
    * drive firing is left to the controller.
    */
   public boolean isAuiTimer() { return getAuiBool(AttributeType.IS_TIMER); }
   public int getAuiTimeout() { return getAuiInt(AttributeType.TIMEOUT); }
}
