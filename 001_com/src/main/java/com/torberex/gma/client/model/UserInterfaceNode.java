/*
 * Models the root node of a program's user interface. It creates a UserInterfaceController when
 * added, forwards runtime status changes to the Application, and turns the FOCUS and
 * CURRENT_WINDOW attributes, stored as integer ids, into nodes through the nodes manager.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.UserInterfaceController;
import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * The root of a program's tree: it names the current window and the focused node by idRef.
 */
public class UserInterfaceNode extends AbstractAttributesNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.RUNTIME_STATUS,
      AttributeType.CURRENT_WINDOW, AttributeType.FOCUS, AttributeType.DECIMAL_SEPARATOR,
      AttributeType.THOUSANDS_SEPARATOR, AttributeType.CHAR_LENGTH_SEMANTICS, AttributeType.PROC_ID,
      AttributeType.PROC_ID_PARENT, AttributeType.PROC_ID_WAITING, AttributeType.ERROR_LINE,
      AttributeType.COMMENT_LINE, AttributeType.STYLE, AttributeType.TAG };

   private UserInterfaceController mController;

   public UserInterfaceNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.USER_INTERFACE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      // The controller exists only after onAdded, so getController returns null before then.
      mController = new UserInterfaceController(this);
   }

   @Override
   public UserInterfaceController getController() { return mController; }

   /**
    * A runtime status change goes to the application, which tells every controller.
    */
   @Override
   public void onSetAttributes(List<AttributeType> list)
   {
      // The base call runs first so that getAttribute below reads the newly set RUNTIME_STATUS
      // value.
      super.onSetAttributes(list);

      final RuntimeStatus runtimeStatus = RuntimeStatus.fromDvmName(getAttribute(AttributeType.RUNTIME_STATUS));
      // The application is told only when this update includes RUNTIME_STATUS, the name parses to
      // a non-null status, and an application is attached; other attribute changes leave it
      // untouched.
      if (list.contains(AttributeType.RUNTIME_STATUS) && runtimeStatus != null && getApplication() != null)
      {
         getApplication().setApplicationRuntimeStatus(runtimeStatus);
      }
   }

   /**
    * Null until the DVM names a focused node.
    */
   public AbstractNode getFocusedNode()
   {
      return hasAttribute(AttributeType.FOCUS) ? getNodesManager().getNode(getAuiInt(AttributeType.FOCUS)) : null;
   }

   public WindowNode getCurrentWindowNode()
   {
      // An id that resolves to a node that is not a WindowNode, or to no node at all, yields null
      // instead of a failed cast.
      final AbstractNode node = hasAttribute(AttributeType.CURRENT_WINDOW) ? getNodesManager().getNode(getAuiInt(AttributeType.CURRENT_WINDOW)) : null;
      return node instanceof WindowNode ? (WindowNode) node : null;
   }

   public String getAuiDecimalSeparator() { return getAttribute(AttributeType.DECIMAL_SEPARATOR); }
}
