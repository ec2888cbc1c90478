/*
 * Models an edit widget whose value lives in its parent form field. When the node is added to the
 * tree, onAdded builds an EditController from this node and its parent, but only if that parent is
 * a FormFieldNode; getController hands that controller out, or null when none was built. The typed
 * getters turn raw attribute strings into enums, booleans and ints through the inherited helpers.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.AbstractFocusableController;
import com.torberex.gma.client.controllers.EditController;
import com.torberex.gma.core.android.Log;

/**
 * The edit widget of a form field: it carries the widget attributes, the field (its parent) the value.
 */
public class EditNode extends AbstractGridLayoutableNode implements IAttributeNode
{
   /**
    * Package visible and shared by all edit nodes; it is the list withLayout builds from the
    * widget attributes named here.
    */
   static final AttributeType[] EDIT_ATTRIBUTE_TYPES = withLayout(
      AttributeType.NAME, AttributeType.TEXT, AttributeType.COMMENT, AttributeType.PLACEHOLDER,
      AttributeType.KEYBOARD_HINT, AttributeType.IS_PASSWORD, AttributeType.PICTURE, AttributeType.MAX_LENGTH,
      AttributeType.SCROLL, AttributeType.SHIFT, AttributeType.JUSTIFY, AttributeType.FONT_PITCH, AttributeType.AUTO_NEXT,
      AttributeType.COLOR, AttributeType.REVERSE, AttributeType.UNDERLINE, AttributeType.BOLD, AttributeType.BLINK,
      AttributeType.SAMPLE);

   /**
    * Null until onAdded runs, and stays null when the parent is not a form field.
    */
   protected AbstractFocusableController mController;

   public EditNode(Application application, int idRef, AbstractNode parent)
   {
      super(application, idRef, parent);
   }

   @Override
   public NodeType getType() { return NodeType.EDIT; }

   @Override
   public AttributeType[] getAttributeTypes() { return EDIT_ATTRIBUTE_TYPES; }

   /**
    * The controller needs the field holding the value; outside a form field the edit has none.
    */
   @Override
   public void onAdded()
   {
      Log.v("public void onAdded()");

      if (getParent() instanceof FormFieldNode)
      {
         // The parent field is passed for both of the controller's field arguments.
         mController = new EditController(this, (FormFieldNode) getParent(), (FormFieldNode) getParent());
      }
   }

   @Override
   public AbstractFocusableController getController() { return mController; }

   public KeyboardHint getAuiKeyboardHint() { return KeyboardHint.fromDvmName(getAttribute(AttributeType.KEYBOARD_HINT)); }
   public boolean isAuiScroll() { return getAuiBool(AttributeType.SCROLL); }
   public FontPitch getAuiFontPitch() { return FontPitch.fromDvmName(getAttribute(AttributeType.FONT_PITCH)); }
   public Shift getAuiShift() { return Shift.fromDvmName(getAttribute(AttributeType.SHIFT)); }
   /**
    * Lets callers tell a missing JUSTIFY attribute apart from one that is present, before calling
    * getAuiJustify.
    */
   public boolean hasAuiJustify() { return hasAttribute(AttributeType.JUSTIFY); }
   public TextJustify getAuiJustify() { return TextJustify.fromDvmName(getAttribute(AttributeType.JUSTIFY)); }
   public String getAuiPlaceHolder() { return getAttribute(AttributeType.PLACEHOLDER); }
   public String getAuiComment() { return getAttribute(AttributeType.COMMENT); }
   public String getAuiPicture() { return getAttribute(AttributeType.PICTURE); }
   public boolean isAuiIsPassword() { return getAuiBool(AttributeType.IS_PASSWORD); }
   public int getAuiMaxLength() { return getAuiInt(AttributeType.MAX_LENGTH); }
}
