package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.WindowSplitViewController;
import com.torberex.gma.core.android.Log;

/**
 * A window of the program; LEFT and RIGHT windows share the screen in a split view.
 */
public class WindowNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.WINDOW_TYPE,
      AttributeType.WINDOW_STYLE, AttributeType.ACTIVE, AttributeType.HIDDEN, AttributeType.POS_X, AttributeType.POS_Y,
      AttributeType.WIDTH, AttributeType.HEIGHT, AttributeType.STYLE, AttributeType.TAG };

   private WindowSplitViewController mController;

   public WindowNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.WINDOW; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new WindowSplitViewController(this);
   }

   @Override
   public WindowSplitViewController getController() { return mController; }

   /**
    * The controller only for a window shown in a split view (LEFT or RIGHT), else null.
    */
   public WindowSplitViewController getSplitViewController()
   {
      final WindowType windowType = getAuiWindowType();
      return windowType == WindowType.LEFT || windowType == WindowType.RIGHT ? mController : null;
   }

   public WindowType getAuiWindowType() { return WindowType.fromDvmName(getAttribute(AttributeType.WINDOW_TYPE)); }

   /**
    * The active "dialogtouched" action of the window, fired when the user changes a field; null when none.
    */
   public ActionNode getDialogTouchedNode()
   {
      for (ActionNode actionNode : getDescendants(ActionNode.class))
      {
         if ("dialogtouched".equalsIgnoreCase(actionNode.getActionName()) && actionNode.isActionActive())
         {
            return actionNode;
         }
      }
      return null;
   }
}
