/*
 * Binds a single-line Android edit field to an edit node and carries edits back to the value node.
 * The constructor builds and configures the widget and adds it to its parent. onSetAttribute then
 * pushes each node attribute onto the widget: text, enabled state, cursor, hint, colours,
 * typeface, input type and text watchers. sendValue goes the other way: it normalises numeric
 * separators and fires a ConfigureEvent with the value and any cursor change. Styles come from
 * StylesManager callbacks, and the instance-state hooks keep text and selection across a save and
 * restore.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.client.model.EditNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherAutoNext;
import com.torberex.gma.client.widgets.TextWatcherPicture;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.android.Log;

import java.text.DecimalFormatSymbols;

/**
 * Controller for one edit widget; it also exposes the widget and an optional completer to
 * completion and decoration code.
 */
public final class EditController extends AbstractFocusableController implements ICompletableController, IDecorationController
{
  private final EditNode mEditNode;
  /**
   * Supplies the dialog type, variable type, cursor pair, hidden state and fallback name; the
   * value text itself comes from mValueNode.
   */
  private final IValueContainerNode mContainerNode;
  private final IValueNode mValueNode;
  private final FEditText mEdit;
  /**
   * The only InputFilter on the edit. MAX_LENGTH turns it on when the length is positive, and
   * SCROLL turns it on or off.
   */
  private final InputFilterLength mInputFilterLength;
  /**
   * The three watchers are built once here but are attached only when the SHIFT, PICTURE or
   * AUTO_NEXT attribute arrives.
   */
  private final TextWatcherShift mTextWatcherShift;
  private final TextWatcherPicture mTextWatcherPicture;
  private final TextWatcherAutoNext mTextWatcherAutoNext;

  public EditController(EditNode editNode, IValueContainerNode valueContainerNode, IValueNode valueNode)
  {
    super(editNode);

    Log.v("public EditController(editNode='", editNode, "', valueContainerNode='", valueContainerNode, "', valueNode='", valueNode, "')");

    mEditNode = editNode;
    mValueNode = valueNode;
    mContainerNode = valueContainerNode;

    // The widget is single-line and ellipsized at the end, so text that overflows is cut visually
    // rather than wrapped.
    mEdit = new FEditText(mEditNode.getApplication().getActivity());
    mEdit.setId(getNextViewId());
    mEdit.setSingleLine(true);
    mEdit.setEllipsize(TextUtils.TruncateAt.END);
    mEdit.setMaxLines(1);
    mEdit.setAbstractController(this);

    // The initial typeface comes from the nearest ancestor that has FONT_PITCH set; with no such
    // ancestor the widget keeps its own typeface. A later FONT_PITCH on this node overrides it.
    AbstractNode parent = mEditNode.getFirstParentWithAttributeSet(AbstractNode.AttributeType.FONT_PITCH);
    if(parent != null)
      if(AbstractNode.FontPitch.fromDvmName(parent.getAttribute(AbstractNode.AttributeType.FONT_PITCH)) == AbstractNode.FontPitch.FIXED)
        applyTypeface(mEdit, Typeface.MONOSPACE);
      else
        applyTypeface(mEdit, Typeface.DEFAULT);

    mInputFilterLength = new InputFilterLength(mEdit);
    mTextWatcherShift = new TextWatcherShift();
    mTextWatcherPicture = new TextWatcherPicture(mEdit);
    mTextWatcherAutoNext = new TextWatcherAutoNext(mEditNode);

    // setFilters replaces the whole filter array, so any filter the widget had before is dropped.
    mEdit.setFilters(new InputFilter[] { mInputFilterLength });

    registerListeners(mEditNode.getParent(), mEdit);
    registerDialogTouchedListener();

    // The edit starts disabled; only ACTIVE or DIALOG_TYPE enable it once the container is
    // editable.
    mEdit.setEnabled(false);

    // The view joins its parent only after it is fully configured.
    addViewToParent(mEditNode, this, mEdit);
  }

  @Override
  public final void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType)
  {
    Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

    switch(attributeType)
    {
    case VALUE:
      // Starts from the raw stored value; only INPUT dialogs with numeric input get their
      // separators rewritten for display.
      String value = mValueNode.getAuiValue();

      if(mContainerNode.getAuiDialogType() == AbstractNode.DialogType.INPUT)
        if(isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint()))
        {
          DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

          // Shows the value with the device locale's decimal separator, the reverse of the
          // conversion sendValue applies.
          value = replaceNumericSeparators(value, String.valueOf(symbols.getDecimalSeparator()), mContainerNode.getAuiVarType().getVarType());
        }

      mEdit.setTextWithoutCallingWatchers(value);
      break;

    case ACTIVE:
      // Enablement and cursor handling both depend on the container being editable.
      boolean isEditable = isEditable(mContainerNode);

      getView().setEnabled(isEditable);

      // A non-editable field has its cursor reset and its hint cleared.
      if(!isEditable)
      {
        resetCursor(mEdit);
        mEdit.setHint("");
      }
      else
      {
        handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());

        // The placeholder takes priority over the comment. If both are null or empty, the hint is
        // left unchanged, so a hint set earlier by TEXT stays.
        String placeholderHint = mEditNode.getAuiPlaceHolder();
        String commentHint = mEditNode.getAuiComment();
        if(placeholderHint != null && !placeholderHint.isEmpty())
          mEdit.setHint(placeholderHint);
        else if(commentHint != null && !commentHint.isEmpty())
          mEdit.setHint(commentHint);
      }

      break;

    case TEXT:
      // ACTIVE can later replace or clear this hint.
      mEdit.setHint(mEditNode.getAuiText());
      break;

    case BOLD:
      applyTypefaceStyle(mEdit, Typeface.BOLD, mEditNode.isAuiBold());
      break;

    case COLOR:
    case REVERSE:
      // Normal mode restores the background and applies the attribute colour to the text. Reverse
      // mode uses a background derived from that colour and restores the text colour.
      if(!attributeNode.isAuiReverse())
      {
        StyleHelper.restoreBackgroundColor(getView(), StyleHelper.From.ATTRIBUTE);
        StyleHelper.applyTextColor(getView(), attributeNode.getAuiColor().getColorId(), StyleHelper.From.ATTRIBUTE);
      }
      else
      {
        StyleHelper.applyBackgroundColor(getView(), reverseBackgroundColor((AbstractNode)attributeNode, attributeNode.getAuiColor()).getColorId(), StyleHelper.From.ATTRIBUTE);
        StyleHelper.restoreTextColor(mEdit, StyleHelper.From.ATTRIBUTE);
      }
      break;

    case CURSOR:
    case CURSOR2:
      // Cursor updates are ignored while the field is not editable.
      if(isEditable(mContainerNode))
      {
        int cursor = mContainerNode.getAuiCursor();
        int cursor2 = mContainerNode.getAuiCursor2();

        handleCursor(mEdit, cursor, cursor2);
      }
      break;

    case DIALOG_TYPE:
      // The value is applied again after a dialog-type change, because the separator conversion in
      // VALUE only runs for INPUT dialogs.
      mEdit.setEnabled(isEditable(mContainerNode));

      onSetAttribute(AbstractNode.AttributeType.VALUE);

      if (!isEditable(mContainerNode))
        resetCursor(mEdit);
      else
        handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
      break;

    case FONT_PITCH:
      if(mEditNode.getAuiFontPitch() == AbstractNode.FontPitch.FIXED)
        applyTypeface(mEdit, Typeface.MONOSPACE);
      else
        applyTypeface(mEdit, Typeface.DEFAULT);
      break;

    case HIDDEN:
      // Any visibility other than VISIBLE uses GONE, so the field also stops taking layout space.
      if(mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE)
        mEdit.setVisibility(View.GONE);
      else
        mEdit.setVisibility(View.VISIBLE);
      break;

    case MAX_LENGTH:
      int maxLength = mEditNode.getAuiMaxLength();
      // A length of zero or less leaves the filter exactly as it was; it does not switch the
      // filter off.
      if(maxLength > 0)
      {
        mInputFilterLength.setMax(maxLength);
        mInputFilterLength.setEnabled(true);
      }
      break;

    case NAME:
      // Used as the accessibility description. The edit's own name wins over the container's name.
      mEdit.setContentDescription(mEditNode.hasAuiName() ? mEditNode.getAuiName() : mContainerNode.getAuiName());
      break;

    case PICTURE:
      // Suggestions are turned off before the picture watcher is attached.
      mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      mTextWatcherPicture.setPicture(mEditNode.getAuiPicture());
      mEdit.addTextWatcher(mTextWatcherPicture);
      break;

    case JUSTIFY:
    case NUM_ALIGN:
        // JUSTIFY wins when present. Otherwise a true NUM_ALIGN right-aligns (END), and START is
        // the fallback. For example, with no justify and numAlign true the gravity is END.
        int alignment = Gravity.START;

        // from other align attributes
        if(mEditNode.hasAuiJustify())
        {
          AbstractNode.TextJustify textJustify = mEditNode.getAuiJustify();
          switch(textJustify)
          {
          case LEFT:
            alignment = Gravity.START;
            break;

          case RIGHT:
            alignment = Gravity.END;
            break;

          case CENTER:
            alignment = Gravity.CENTER_HORIZONTAL;
            break;
          }
        }
        else if (mContainerNode.hasAuiNumAlign() && mContainerNode.isAuiNumAlign())
        {
          alignment = Gravity.END;
        }
        mEdit.setGravity(alignment);
        break;

    case SCROLL:
      // Scrolling fields turn the length filter off, so their text may exceed MAX_LENGTH.
      mInputFilterLength.setEnabled(!mEditNode.isAuiScroll());
      break;

    case IS_PASSWORD:
      int type = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint());
      // Numeric input uses the number password variation, and any other input uses the text
      // password variation.
      int passwordVariation = isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint()) ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
      // Turning the flag on rebuilds the input type from the var type and keyboard hint. Turning
      // it off only clears both password variation bits from the current type.
      if(mEditNode.isAuiIsPassword())
        mEdit.setInputType(type | passwordVariation);
      else
        mEdit.setInputType(mEdit.getInputType() & ~InputType.TYPE_NUMBER_VARIATION_PASSWORD & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
      break;

    case VAR_TYPE:
    case KEYBOARD_HINT:
      // Recomputes the type for a var-type or keyboard-hint change and keeps the password
      // variation if IS_PASSWORD is set. setRawInputType updates only the type the keyboard sees
      // and keeps the widget's key listener.
      int inputType = translateInputTypeFromKeyboardHintAndVarType(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint());
      passwordVariation = isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint()) ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
      inputType = mEditNode.isAuiIsPassword() ? inputType | passwordVariation : inputType;
      mEdit.setRawInputType(inputType);
      break;

    case UNDERLINE:
      if(attributeNode.isAuiUnderline())
        mEdit.setPaintFlags(mEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      else
        mEdit.setPaintFlags(mEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
      break;

    case SHIFT:
      // Any shift value without its own case maps to NONE.
      switch(mEditNode.getAuiShift())
      {
      case DOWN:
        mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
        break;

      case UP:
        mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
        break;

      case NONE:
      default:
        mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
        break;
      }

      // The shift watcher is attached every time SHIFT is handled.
      mEdit.addTextWatcher(mTextWatcherShift);

      // a visible password variation keeps the keyboard from altering the shifted text; without a
      // shift, only that variation is dropped, so a password field stays one
      if(mEditNode.getAuiShift() == AbstractNode.Shift.NONE) {
        if((mEdit.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
          mEdit.setInputType(mEdit.getInputType() & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      }
      else if(((mEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
              ((mEdit.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD) != InputType.TYPE_NUMBER_VARIATION_PASSWORD))
        mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      break;

    case AUTO_NEXT:
      // The auto-next watcher works from the edit node itself.
      mEdit.addTextWatcher(mTextWatcherAutoNext);
      break;

    default:
      break;
    }
  }

  @Override
  public void onUpdateStyles(final AbstractNode.StylePseudoSelector... stylePseudoSelectors)
  {
    Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

    super.onUpdateStyles(stylePseudoSelectors);

    // Each callback applies the styled value when the status is OK; otherwise it restores the
    // widget's own default for that property. ALL asks for every style of this node.
    getStylesManager().apply(new OnStyleChangedListener()
    {
      @Override
      public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From from)
      {
        Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", color, "')");

        if(status == StylesManager.Status.OK)
          StyleHelper.applyBackgroundColor(mEdit, color, from);
        else
          StyleHelper.restoreBackgroundColor(mEdit, from);
      }

      @Override
      public void onTextColorChanged(StylesManager.Status status, int color, StyleHelper.From from)
      {
        Log.v("public void onTextColorChanged(status='", status, "', colorId='", color, "')");

        if(status == StylesManager.Status.OK)
          StyleHelper.applyTextColor(mEdit, color, from);
        else
          StyleHelper.restoreTextColor(mEdit, from);
      }

      @Override
      public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace)
      {
        Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");

        if(status == StylesManager.Status.OK)
          StyleHelper.applyTextTypeface(mEdit, typeFace);
        else
          StyleHelper.restoreTextTypeface(mEdit);
      }

      @Override
      public void onTextFontSizeChanged(StylesManager.Status status, float fontSize)
      {
        Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");

        if(status == StylesManager.Status.OK)
          StyleHelper.applyTextFontSize(mEdit, fontSize);
        else
          StyleHelper.restoreTextFontSize(mEdit);
      }
    }, mEditNode, mEdit, StylesManager.Style.ALL);
  }

  @Override
  public final FEditText getView()
  {
    return mEdit;
  }

  @Override
  public final void onRemoved()
  {
    Log.v("public void onRemoved()");

    // Detaches the widget from the parent it was added to in the constructor.
    removeViewFromParent(mEditNode, mEdit);
  }

  @Override
  protected final void sendValue(String value)
  {
    Log.v("protected void sendValue(value='", value, "')");

    // Numeric input in INPUT dialogs is converted to the UI node's decimal separator before it is
    // sent.
    if(mContainerNode.getAuiDialogType() == AbstractNode.DialogType.INPUT)
      if(isInputNumeric(mContainerNode.getAuiVarType(), mEditNode.getAuiKeyboardHint()))
      {
        String nodeValue = replaceNumericSeparators(
          value,
          getApplication().getUserInterfaceNode().getAuiDecimalSeparator(),
          mContainerNode.getAuiVarType().getVarType()
        );

        String strValue = mValueNode.getAuiValue();

        // When the converted text equals the stored value, the widget text is rewritten with the
        // locale separator, so it matches what VALUE would display.
        if(strValue.equals(nodeValue))
        {
          DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

          mEdit.setTextWithoutCallingWatchers(replaceNumericSeparators(
            value,
            String.valueOf(symbols.getDecimalSeparator()),
            mContainerNode.getAuiVarType().getVarType()
          ));
        }

        value = nodeValue;
      }

    // VALUE is always sent; each cursor is added only when it differs from the container's current
    // value. For example, stored cursors 2 and 5 with a selection of 5..5 add only CURSOR=5.
    ConfigureEvent configureEvent = new ConfigureEvent(mValueNode);

    configureEvent.add(AbstractNode.AttributeType.VALUE, value);

    int cursor1 = mEdit.getSelectionStart();
    int cursor2 = mEdit.getSelectionEnd();

    if(cursor1 != mContainerNode.getAuiCursor())
      configureEvent.add(AbstractNode.AttributeType.CURSOR, Integer.toString(cursor1));

    if(cursor2 != mContainerNode.getAuiCursor2())
      configureEvent.add(AbstractNode.AttributeType.CURSOR2, Integer.toString(cursor2));

    configureEvent.fire();
  }

  @Override
  protected final String getNodeValue()
  {
    // Raw stored value, before any separator conversion.
    return mValueNode.getAuiValue();
  }

  @Override
  protected final String getWidgetValue()
  {
    // Text as displayed, which may use the locale separator in numeric fields.
    return mEdit.getText().toString();
  }

  @Override
  public void registerDialogTouchedListener()
  {
    Log.v("public void registerDialogTouchedListener()");
    mEdit.addTextWatcher(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count, "', after='", after, "')");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before, "', count='", count, "')");
        // Runs on every text change. When a dialog-touched action node exists and the widget text
        // has changed, the value is sent first and the action fires after it.
        ActionNode actionCurrentNode = getDialogTouchedNode(mEditNode);

        if (hasWidgetValueChanged() && actionCurrentNode != null)
        {
          sendValueIfModified();
          new ActionEvent(actionCurrentNode).fire();
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        Log.v("public void afterTextChanged(s='", s, "')");
      }
    });
  }

  @Override
  protected final void sendFocusRequest(AbstractNode eventSource, MotionEvent motionEvent, View view)
  {
    Log.v("protected void sendFocusRequest(node='", eventSource, "', motionEvent='", motionEvent, "', view='", view, "')");

    // Without a touch event, focus is requested at offset 0.
    if(motionEvent == null)
      sendFocusRequest(eventSource, 0);
    else
    {
      // Converts the touch x plus the horizontal scroll into a character offset on the first line.
      // For example, a touch at x=10 with 40px of scroll looks up position 50.
      int offset = mEdit.getLayout().getOffsetForHorizontal(0, motionEvent.getX() + mEdit.getScrollX());
      if(offset > 0)
        sendFocusRequest(eventSource, offset);
      else
        sendFocusRequest(eventSource, 0);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    Log.v("public void onSaveInstanceState(bundle='", bundle, "')");
    // Saves the displayed text and the selection range so onRestoreInstanceState can bring both
    // back.
    bundle.putString(WIDGET_VALUE, mEdit.getText().toString());
    bundle.putInt(SELECTION_START, mEdit.getSelectionStart());
    bundle.putInt(SELECTION_END, mEdit.getSelectionEnd());
  }

  @Override
  public void onRestoreInstanceState(Bundle bundle)
  {
    Log.v("public void onRestoreInstanceState(bundle='", bundle, "')");
    // The text is restored before the selection, because the selection indices must fall within
    // the restored text.
    mEdit.setTextWithoutCallingWatchers(bundle.getString(WIDGET_VALUE));
    mEdit.setSelection(bundle.getInt(SELECTION_START), bundle.getInt(SELECTION_END));
  }

  @Override
  public FEditText getEdit()
  {
    return getView();
  }

  @Override
  public CompleterController getCompleterController()
  {
    // Returns the controller of the first CompleterNode child, or null when the edit has no
    // completer.
    if(mEditNode.getChildren(CompleterNode.class).iterator().hasNext())
      return mEditNode.getChildren(CompleterNode.class).iterator().next().getController();

    return null;
  }

  @Override
  public int getGridExtraHeight()
  {
    // The edit adds no extra grid height.
    return 0;
  }

  @Override
  public int getGridExtraWidth()
  {
    // The edit adds no extra grid width.
    return 0;
  }
}
