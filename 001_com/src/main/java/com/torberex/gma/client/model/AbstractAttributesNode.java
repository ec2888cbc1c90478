/*
 * Stores the attribute values the DVM sets on a node in a per-node EnumMap, and getAttribute reads
 * through to a shared static default table only for the attribute types the subclass lists in
 * getAttributeTypes(). getAuiInt and getAuiBool parse those strings, so an absent or non-numeric
 * value becomes 0 or false, and the Aui accessors map single attributes to strings, flags or
 * enums. Subclasses build their attribute lists with concat, and getAttribute relies on those
 * lists to decide whether a default applies.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;

import java.util.Arrays;
import java.util.EnumMap;

/**
 * Holds the attribute values of a node. An attribute reads as the value the DVM set, else as its default when the
 * node carries it (getAttributeTypes()), else null.
 */
abstract class AbstractAttributesNode extends AbstractNode
{
   /**
    * Shared by every node and filled only by the static block below; an attribute type a node
    * carries but that has no entry here reads as "".
    */
   private static final EnumMap<AttributeType, String> DEFAULTS = new EnumMap<>(AttributeType.class);

   static
   {
      // Flags and numbers start at 0; the other attributes start empty, except the enumerations below.
      for (AttributeType attributeType : new AttributeType[] { AttributeType.ACTIVE, AttributeType.ACTION_ACTIVE,
            AttributeType.BOLD, AttributeType.BLINK, AttributeType.UNDERLINE, AttributeType.REVERSE, AttributeType.HIDDEN,
            AttributeType.COUNT, AttributeType.CURSOR, AttributeType.CURSOR2, AttributeType.MAX_LENGTH,
            AttributeType.TIMEOUT, AttributeType.IS_PASSWORD, AttributeType.NOT_EDITABLE, AttributeType.NO_ENTRY,
            AttributeType.NUM_ALIGN, AttributeType.SCROLL, AttributeType.WANT_RETURNS, AttributeType.WANT_TABS,
            AttributeType.IS_TIMER, AttributeType.NOT_NULL, AttributeType.REQUIRED, AttributeType.WIDTH,
            AttributeType.HEIGHT, AttributeType.POS_X, AttributeType.POS_Y, AttributeType.GRID_WIDTH,
            AttributeType.GRID_HEIGHT, AttributeType.TAB_INDEX, AttributeType.PAGE_SIZE, AttributeType.SIZE,
            AttributeType.OFFSET, AttributeType.CURRENT_ROW, AttributeType.VALUE_MIN, AttributeType.VALUE_MAX,
            AttributeType.STEP, AttributeType.SELECTED, AttributeType.EXPANDED, AttributeType.HAS_CHILDREN,
            AttributeType.BUTTON_TEXT_HIDDEN, AttributeType.DOUBLE_CLICK, AttributeType.MULTI_ROW_SELECTION })
      {
         // For example, an unset BOLD on a node that carries it reads as "0", so isAuiBold()
         // returns false.
         DEFAULTS.put(attributeType, "0");
      }
      // Enumeration defaults are stored as DVM names, so they go through the same fromDvmName
      // parsing as values the DVM sends.
      DEFAULTS.put(AttributeType.KEYBOARD_HINT, KeyboardHint.DEFAULT.getDvmName());
      DEFAULTS.put(AttributeType.FONT_PITCH, FontPitch.DEFAULT.getDvmName());
      DEFAULTS.put(AttributeType.SHIFT, Shift.NONE.getDvmName());
      DEFAULTS.put(AttributeType.STRETCH, Stretch.NONE.getDvmName());
      DEFAULTS.put(AttributeType.SIZE_POLICY, SizePolicy.INITIAL.getDvmName());
      DEFAULTS.put(AttributeType.DECIMAL_SEPARATOR, ".");
      DEFAULTS.put(AttributeType.THOUSANDS_SEPARATOR, ",");
   }

   /**
    * Holds only values set through setAttribute; a value set to null still makes hasAttribute
    * true, but getAttribute then falls back to the default as if nothing had been set.
    */
   private final EnumMap<AttributeType, String> mAttributes = new EnumMap<>(AttributeType.class);

   AbstractAttributesNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public boolean hasAttribute(AttributeType attributeType)
   {
      // True only for values set explicitly, never for defaults: a node with BOLD unset returns
      // false here even though getAttribute gives "0".
      return mAttributes.containsKey(attributeType);
   }

   @Override
   public String getAttribute(AttributeType attributeType)
   {
      String value = mAttributes.get(attributeType);
      // The carried list is searched linearly on each read that misses; a type the node does not
      // carry stays null, e.g. BOLD on a node whose list lacks it.
      if (value == null && Arrays.asList(getAttributeTypes()).contains(attributeType))
      {
         // For example, an unset TEXT on a carrying node has no DEFAULTS entry and reads as "".
         value = DEFAULTS.containsKey(attributeType) ? DEFAULTS.get(attributeType) : "";
      }
      return value;
   }

   @Override
   public void setAttribute(AttributeType attributeType, String attributeValue)
   {
      mAttributes.put(attributeType, attributeValue);
   }

   /**
    * A value that is no decimal number (or an attribute the node does not carry) reads as 0.
    */
   protected final int getAuiInt(AttributeType attributeType)
   {
      final String value = getAttribute(attributeType);
      try
      {
         // trim lets " 12 " parse as 12; "1.5" or "" throws and falls to 0, and null (an attribute
         // the node does not carry) gives 0 without parsing.
         return value != null ? Integer.parseInt(value.trim()) : 0;
      }
      catch (NumberFormatException e)
      {
         return 0;
      }
   }

   /**
    * The result keeps first's order and then second's, without removing duplicates: a 3-element
    * first plus 2 arguments gives 5 elements, with second at indices 3 and 4.
    */
   static AttributeType[] concat(AttributeType[] first, AttributeType... second)
   {
      final AttributeType[] attributeTypes = Arrays.copyOf(first, first.length + second.length);
      System.arraycopy(second, 0, attributeTypes, first.length, second.length);
      return attributeTypes;
   }

   protected final boolean getAuiBool(AttributeType attributeType)
   {
      // Any non-zero number counts as true, so "2" and "-1" are true, while "yes" fails to parse
      // and is false.
      return getAuiInt(attributeType) != 0;
   }

   public boolean hasAuiName() { return hasAttribute(AttributeType.NAME); }
   public String getAuiName() { return getAttribute(AttributeType.NAME); }
   public boolean hasAuiText() { return hasAttribute(AttributeType.TEXT); }
   public String getAuiText() { return getAttribute(AttributeType.TEXT); }
   public boolean hasAuiImage() { return hasAttribute(AttributeType.IMAGE); }
   public String getAuiImage() { return getAttribute(AttributeType.IMAGE); }
   public boolean isAuiActive() { return getAuiBool(AttributeType.ACTIVE); }
   public Visibility getAuiHidden() { return Visibility.fromDvmName(getAttribute(AttributeType.HIDDEN)); }
   public boolean isAuiBold() { return getAuiBool(AttributeType.BOLD); }
   public boolean isAuiReverse() { return getAuiBool(AttributeType.REVERSE); }
   public boolean isAuiUnderline() { return getAuiBool(AttributeType.UNDERLINE); }
   public Color getAuiColor() { return Color.fromDvmName(getAttribute(AttributeType.COLOR)); }
}
