package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

/**
 * A node laid out in a grid cell. Its layout flags say, per direction, whether it stretches (0x10) or may grow with
 * its content (0x20).
 */
public abstract class AbstractGridLayoutableNode extends AbstractAttributesNode
{
   static final int LAYOUT_STRETCH = 0x10;
   static final int LAYOUT_GROW = 0x20;

   public AbstractGridLayoutableNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   /**
    * The given attribute types followed by the layout ones every grid cell carries.
    */
   static AttributeType[] withLayout(AttributeType... attributeTypes)
   {
      return concat(attributeTypes, AttributeType.POS_X, AttributeType.POS_Y, AttributeType.GRID_WIDTH,
            AttributeType.GRID_HEIGHT, AttributeType.WIDTH, AttributeType.HEIGHT, AttributeType.STRETCH,
            AttributeType.SIZE_POLICY, AttributeType.HIDDEN, AttributeType.STYLE, AttributeType.TAG);
   }

   public int getGridWidthLayoutFlags()
   {
      return getLayoutFlags(Stretch.X);
   }

   public int getGridHeightLayoutFlags()
   {
      return getLayoutFlags(Stretch.Y);
   }

   private int getLayoutFlags(Stretch direction)
   {
      int flags = 0;
      Stretch stretch = Stretch.fromDvmName(getAttribute(AttributeType.STRETCH));
      if (stretch == direction || stretch == Stretch.BOTH)
      {
         flags |= LAYOUT_STRETCH;
      }
      if (SizePolicy.fromDvmName(getAttribute(AttributeType.SIZE_POLICY)) == SizePolicy.DYNAMIC)
      {
         flags |= LAYOUT_GROW;
      }
      return flags;
   }
}
