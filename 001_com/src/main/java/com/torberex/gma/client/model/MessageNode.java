/*
 * Models a message or error shown to the user. When added to the tree it builds a
 * MessageController; getController is null before that. Besides the typed getters for COUNT and
 * TYPE, it offers presence checks so callers can tell whether a display attribute such as color or
 * bold was sent at all before reading it.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.MessageController;
import com.torberex.gma.core.android.Log;

/**
 * A message or error shown to the user; COUNT grows each time the same message is shown again.
 */
public class MessageNode extends AbstractAttributesNode implements IAttributeNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.TEXT, AttributeType.TYPE, AttributeType.COUNT, AttributeType.COLOR, AttributeType.REVERSE,
      AttributeType.UNDERLINE, AttributeType.BOLD, AttributeType.BLINK, AttributeType.STYLE, AttributeType.TAG };

   private MessageController mController;

   public MessageNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.MESSAGE; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      mController = new MessageController(this);
   }

   @Override
   public MessageController getController() { return mController; }

   public int getAuiCount() { return getAuiInt(AttributeType.COUNT); }
   public String getAuiType() { return getAttribute(AttributeType.TYPE); }
   /**
    * Only underline, color, reverse and bold have presence checks here; BLINK, STYLE and TAG do
    * not.
    */
   public boolean hasAuiUnderline() { return hasAttribute(AttributeType.UNDERLINE); }
   public boolean hasAuiColor() { return hasAttribute(AttributeType.COLOR); }
   public boolean hasAuiReverse() { return hasAttribute(AttributeType.REVERSE); }
   public boolean hasAuiBold() { return hasAttribute(AttributeType.BOLD); }
}
