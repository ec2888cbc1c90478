/*
 * Models an action as a node of type ACTION whose name, active flag and visibility come straight
 * from its attributes; through IActionNode it reports its NAME as the action name and its ACTIVE
 * flag as the action's state.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * An action of a dialog, fired by its name.
 */
public class ActionNode extends AbstractAttributesNode implements IActionNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT, AttributeType.ACTIVE,
      AttributeType.HIDDEN, AttributeType.DEFAULT_VIEW, AttributeType.CONTEXT_MENU, AttributeType.ACCELERATOR_NAME,
      AttributeType.ACCELERATOR_NAME2, AttributeType.ACCELERATOR_NAME3, AttributeType.ACCELERATOR_NAME4,
      AttributeType.STYLE, AttributeType.TAG };

   public ActionNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ACTION; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public String getActionName() { return getAuiName(); }

   @Override
   public boolean isActionActive() { return isAuiActive(); }

   /**
    * Shown unless hidden or kept out of the default view ("no").
    */
   public boolean isVisible()
   {
      // Both conditions must hold: a hidden action stays invisible whatever its DEFAULT_VIEW, and
      // a visible one is dropped only when its default view parses to SHOW_NEVER.
      return getAuiHidden() == Visibility.VISIBLE && ViewType.fromDvmName(getAttribute(AttributeType.DEFAULT_VIEW)) != ViewType.SHOW_NEVER;
   }
}
