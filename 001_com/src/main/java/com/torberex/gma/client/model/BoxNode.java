/*
 * One node class serves both box types: the orientation given to the constructor decides whether
 * getType reports H_BOX or V_BOX, and the carried attributes are the name, splitter and grid
 * layout ones.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A row (HBox) or column (VBox) of widgets.
 */
public class BoxNode extends AbstractContainerNode
{
   private static final AttributeType[] ATTRIBUTE_TYPES = withLayout(AttributeType.NAME, AttributeType.SPLITTER);

   /**
    * Fixed at construction, so a box never changes between H_BOX and V_BOX.
    */
   private final Orientation mOrientation;

   public BoxNode(Application application, int idRef, AbstractNode parent, Orientation orientation)
   {
      super(application, idRef, parent);

      mOrientation = orientation;
   }

   @Override
   public NodeType getType() { return mOrientation == Orientation.HORIZONTAL ? NodeType.H_BOX : NodeType.V_BOX; }

   @Override
   public AttributeType[] getAttributeTypes() { return ATTRIBUTE_TYPES; }
}
