package com.torberex.gma.client.model;

/**
 * A field that holds a widget: the dialog state of the value the widget shows.
 */
public interface IValueContainerNode
{
   AbstractNode.DialogType getAuiDialogType();

   boolean hasAuiDialogType();

   boolean isAuiActive();

   AbstractNode.VariableType getAuiVarType();

   int getAuiCursor();

   int getAuiCursor2();

   AbstractNode.Visibility getAuiHidden();

   String getAuiName();

   boolean hasAuiNumAlign();

   boolean isAuiNumAlign();

   boolean isAuiNoEntry();
}
