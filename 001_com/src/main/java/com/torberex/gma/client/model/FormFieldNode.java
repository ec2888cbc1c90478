package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractController;

/**
 * A field of a form: it holds the value and the dialog state; its only child is the widget showing them.
 */
public class FormFieldNode extends AbstractAttributesNode implements IValueContainerNode, IValueNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.COL_NAME, AttributeType.SQL_TAB_NAME, AttributeType.VALUE,
      AttributeType.DIALOG_TYPE, AttributeType.ACTIVE, AttributeType.VAR_TYPE, AttributeType.CURSOR,
      AttributeType.CURSOR2, AttributeType.HIDDEN, AttributeType.NUM_ALIGN, AttributeType.NO_ENTRY,
      AttributeType.NOT_NULL, AttributeType.REQUIRED, AttributeType.TAB_INDEX, AttributeType.DEFAULT_VALUE,
      AttributeType.INCLUDE, AttributeType.TOUCHED, AttributeType.STYLE, AttributeType.TAG };

   public FormFieldNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.FORM_FIELD; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   /**
    * The widget's controller, so the field's changes (value, dialog type, cursor...) reach the widget.
    */
   @Override
   public AbstractController getController()
   {
      return getChildCount() > 0 ? getChild(0).getController() : null;
   }

   /**
    * Its controller is the widget's, already told when the widget was removed.
    */
   @Override
   public void onRemoved()
   {
      getNodesManager().unregisterNode(this);
   }

   @Override
   public String getAuiValue() { return getAttribute(AttributeType.VALUE); }

   @Override
   public DialogType getAuiDialogType() { return DialogType.fromDvmName(getAttribute(AttributeType.DIALOG_TYPE)); }

   @Override
   public boolean hasAuiDialogType() { return hasAttribute(AttributeType.DIALOG_TYPE); }

   @Override
   public VariableType getAuiVarType() { return new VariableType(getAttribute(AttributeType.VAR_TYPE)); }

   @Override
   public int getAuiCursor() { return getAuiInt(AttributeType.CURSOR); }

   @Override
   public int getAuiCursor2() { return getAuiInt(AttributeType.CURSOR2); }

   @Override
   public boolean hasAuiNumAlign() { return hasAttribute(AttributeType.NUM_ALIGN); }

   @Override
   public boolean isAuiNumAlign() { return getAuiBool(AttributeType.NUM_ALIGN); }

   @Override
   public boolean isAuiNoEntry() { return getAuiBool(AttributeType.NO_ENTRY); }
}
