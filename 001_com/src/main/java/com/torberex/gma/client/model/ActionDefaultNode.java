/*
 * A node of type ACTION_DEFAULT carrying an action's name, text, image, comment, accelerators,
 * default view and context menu; the name probably keys it, and none of these has an entry in
 * DEFAULTS, so unset ones read as "".
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * The default decoration of the actions of one name.
 */
public class ActionDefaultNode extends AbstractAttributesNode
{
   /**
    * ACTIVE and HIDDEN are absent, so isAuiActive() on this node reads null and gives false.
    */
   private static final AttributeType[] ATTRIBUTE_TYPES = {
      AttributeType.NAME, AttributeType.TEXT, AttributeType.IMAGE, AttributeType.COMMENT,
      AttributeType.ACCELERATOR_NAME, AttributeType.ACCELERATOR_NAME2, AttributeType.DEFAULT_VIEW,
      AttributeType.CONTEXT_MENU };

   public ActionDefaultNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.ACTION_DEFAULT; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
