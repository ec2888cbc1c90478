/*
 * Models a multi-line text input, listing name, text, return and tab handling, scroll bars, color
 * and bold through withLayout.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A multi-line text input widget.
 */
public class TextEditNode extends AbstractGridLayoutableNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME, AttributeType.TEXT, AttributeType.WANT_RETURNS, AttributeType.WANT_TABS,
      AttributeType.SCROLL_BARS, AttributeType.COLOR, AttributeType.BOLD);

   public TextEditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.TEXT_EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }

   /**
    * Reads WANT_RETURNS through the inherited getAuiBool, so whatever that helper does for a
    * missing value applies here too.
    */
   public boolean isAuiWantReturns() { return getAuiBool(AttributeType.WANT_RETURNS); }
}
