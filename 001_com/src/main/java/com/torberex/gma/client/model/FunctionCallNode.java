package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.FunctionCallController;

/**
 * A call of a function of the front end; its children are the parameters.
 */
public class FunctionCallNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.MODULE_NAME, AttributeType.NAME, AttributeType.PARAM_COUNT, AttributeType.RETURN_COUNT };

   protected FunctionCallController mController;

   public FunctionCallNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FUNCTION_CALL; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public FunctionCallController getController() { return mController; }

   /**
    * Native rendering: the controller runs the call and answers the DVM.
    */
   @Override
   public void onAdded()
   {
      mController = new FunctionCallController(this);
   }

   public String getAuiModuleName() { return getAttribute(AttributeType.MODULE_NAME); }
}
