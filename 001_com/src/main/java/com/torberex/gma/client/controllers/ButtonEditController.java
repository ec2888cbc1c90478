/*
 * Builds a single-line text field with a trailing image button, binds it to a button-edit node, a
 * value node and a container node, and keeps the views in step with their attributes. Attribute
 * changes arrive through onSetAttribute, which picks one case per AttributeType and updates the
 * field, the button or the whole layout. User edits go back out through sendValue as a
 * ConfigureEvent carrying the value and any changed cursor positions. Numeric values in input
 * dialogs are shown with the device's decimal separator and sent with the separator the user
 * interface node declares. The button fires the node's ActionEvent directly, or after focus is
 * gained when the mButtonPressed flag is set.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.cache.DrawableFactory.LoadedBy;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.AbstractNode.AttributeType;
import com.torberex.gma.client.model.AbstractNode.DialogType;
import com.torberex.gma.client.model.AbstractNode.FontPitch;
import com.torberex.gma.client.model.AbstractNode.RuntimeStatus;
import com.torberex.gma.client.model.AbstractNode.Shift;
import com.torberex.gma.client.model.AbstractNode.StylePseudoSelector;
import com.torberex.gma.client.model.AbstractNode.TextJustify;
import com.torberex.gma.client.model.AbstractNode.Visibility;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.ButtonEditNode;
import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StyleHelper.From;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FEditText;
import com.torberex.gma.client.widgets.InputFilterLength;
import com.torberex.gma.client.widgets.TextWatcherAutoNext;
import com.torberex.gma.client.widgets.TextWatcherPicture;
import com.torberex.gma.client.widgets.TextWatcherShift;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.graphics.GeneroIconicsDrawable;
import com.torberex.gma.core.helpers.UriHelper;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic.Icon;

import java.text.DecimalFormatSymbols;

/**
 * Implements IDrawableRequester so the DrawableFactory request made for the IMAGE attribute
 * reports back through onDrawableRetrieved.
 */
public class ButtonEditController extends AbstractFocusableController
		implements IDrawableRequester, ICompletableController, IDecorationController {

	/**
	 * Source of the widget's own attributes (image, shift, picture, password, action state), while
	 * mContainerNode supplies dialog type, var type, cursors, activity and visibility, and
	 * mValueNode holds the value.
	 */
	private ButtonEditNode mButtonEditNode;
	private LinearLayout mButtonEdit;
	private FEditText mEdit;
	private ImageView mButton;
	private IValueNode mValueNode;
	private IValueContainerNode mContainerNode;
	/**
	 * Set through setButtonPressed and read and cleared in onFocusedChangedByMotionEvent when the
	 * field gains focus.
	 */
	private boolean mButtonPressed;

	/**
	 * The watchers and the filter are created once and reused; the attribute cases attach them to
	 * the field and reconfigure them.
	 */
	private final TextWatcherShift mTextWatcherShift;
	private final InputFilterLength mInputFilterLength;
	private final TextWatcherPicture mTextWatcherPicture;
	private final TextWatcherAutoNext mTextWatcherAutoNext;

	public ButtonEditController(ButtonEditNode buttonEditNode, IValueContainerNode valueContainerNode,
			IValueNode valueNode) {
		super(buttonEditNode);

		Log.v("public ButtonEditController(buttonEditNode='", buttonEditNode, "', valueContainerNode='",
				valueContainerNode, "', valueNode='", valueNode, "')");

		mButtonEditNode = buttonEditNode;
		mValueNode = valueNode;
		mContainerNode = valueContainerNode;

		// Inflate layout
		mButtonEdit = (LinearLayout) mButtonEditNode.getApplication().getActivity().getLayoutInflater()
				.inflate(R.layout.gma_widget_button_edit, null);

		// Get views
		mButton = mButtonEdit.findViewById(R.id.buttonEditButton);
		mEdit = mButtonEdit.findViewById(R.id.buttonEditEdit);

		// Set ids
		mEdit.setId(getNextViewId());

		// Set default edit settings
		mEdit.setSingleLine(true);
		mEdit.setEllipsize(TruncateAt.END);
		mEdit.setLines(1);
		mEdit.setAbstractController(this);
		// Starts disabled; the NOT_EDITABLE, DIALOG_TYPE and ACTIVE cases are what enable it.
		mEdit.setEnabled(false);

		// Font pitch comes from the nearest ancestor that sets it; with no such ancestor the
		// typeface stays as the layout defines it.
		AbstractNode formNode = mButtonEditNode.getFirstParentWithAttributeSet(AttributeType.FONT_PITCH);
		if (formNode != null) {
			if (FontPitch.fromDvmName(formNode.getAttribute(AttributeType.FONT_PITCH)) == FontPitch.FIXED) {
				applyTypeface(mEdit, Typeface.MONOSPACE);
			} else {
				applyTypeface(mEdit, Typeface.DEFAULT);
			}
		}

		// Set listeners
		mTextWatcherShift = new TextWatcherShift();
		mInputFilterLength = new InputFilterLength(mEdit);
		mTextWatcherPicture = new TextWatcherPicture(mEdit);
		mTextWatcherAutoNext = new TextWatcherAutoNext(mButtonEditNode);

		// Set listeners
		mEdit.setFilters(new InputFilter[] { mInputFilterLength });

		// Handle button
		mButton.setId(getNextViewId());
		// Starts in the same state that setButtonEnabled(false) produces: disabled, with image
		// alpha 100 of 255, over a gray arrow icon.
		mButton.setEnabled(false);
		mButton.setImageDrawable(new GeneroIconicsDrawable(getActivity()).icon(Icon.gmi_arrow_right).color(Color.GRAY));
		mButton.setAlpha(100);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("public void onClick(v='", v, "')");

				// An enabled button still does nothing unless the node's action is active at click
				// time.
				if (mButtonEditNode.isActionActive())
					new ActionEvent(mButtonEditNode).fire();
			}
		});

		// Register listeners
		registerListeners(mButtonEditNode.getParent(), mEdit);
		// A tap on the button of an unfocused field moves the focus first (see setButtonPressed).
		registerListeners(mButtonEditNode.getParent(), mButton);

		// Add views to parent
		addViewToParent(mButtonEditNode, this, mButtonEdit);

		// register for dialog touched message
		registerDialogTouchedListener();
	}

	@Override
	public int getGridExtraWidth() {
		// The button's width is 0 until it has been laid out, so before that only the field's
		// horizontal padding is counted.
		return mEdit.getPaddingLeft() + mEdit.getPaddingRight() + mButton.getWidth();
	}

	@Override
	public int getGridExtraHeight() {
		return mEdit.getPaddingTop() + mEdit.getPaddingBottom();
	}

	@Override
	public void onUpdateStyles(StylePseudoSelector... stylePseudoSelectors) {
		Log.v("public void onUpdateStyles(stylePseudoSelectors='", stylePseudoSelectors, "')");

		super.onUpdateStyles(stylePseudoSelectors);

		// Background style goes to the whole layout, and text styles go to the field alone; a
		// non-OK status restores the default instead of applying.
		getStylesManager().apply(new OnStyleChangedListener() {

			@Override
			public void onBackgroundColorChanged(StylesManager.Status status, int colorId, From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");

				if (status == StylesManager.Status.OK) {
					StyleHelper.applyBackgroundColor(mButtonEdit, colorId, from);
				} else {
					StyleHelper.restoreBackgroundColor(mButtonEdit, from);
				}
			}

		}, mButtonEditNode, mButtonEdit, StylesManager.Style.BACKGROUND);

		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onTextColorChanged(StylesManager.Status status, int colorId, From from) {
				Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");

				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextColor(mEdit, colorId, from);
				} else {
					StyleHelper.restoreTextColor(mEdit, from);
				}
			}

			@Override
			public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeFace) {
				Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");

				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextTypeface(mEdit, typeFace);
				} else {
					StyleHelper.restoreTextTypeface(mEdit);
				}
			}

			@Override
			public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
				Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");

				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextFontSize(mEdit, fontSize);
				} else {
					StyleHelper.restoreTextFontSize(mEdit);
				}
			}
		}, mButtonEditNode, mEdit, StylesManager.Style.TEXT);
	}

	@Override
	public FEditText getEdit() {
		return mEdit;
	}

	@Override
	public CompleterController getCompleterController() {
		// Returns the controller of the first CompleterNode child, or null when the node has none.
		if (mButtonEditNode.getChildren(CompleterNode.class).iterator().hasNext()) {
			return mButtonEditNode.getChildren(CompleterNode.class).iterator().next().getController();
		} else {
			return null;
		}
	}

	@Override
	public LinearLayout getView() {
		return mButtonEdit;
	}

	@Override
	public View getView(String viewName, String instanceName) {
		// Maps the two sub-view names to the button and the field; any other name gives the whole
		// layout, and instanceName is not used.
		if (viewName.equals("ButtonEdit_BUTTON"))
			return mButton;

		if (viewName.equals("ButtonEdit_FIELD"))
			return mEdit;

		return getView();
	}

	@Override
	public void onSetAttribute(IAttributeNode node, AttributeType type) {
		Log.v("public void onSetAttribute(attributeType='", type, "')");

		int inputType;
		switch (type) {
		case VALUE:
			String nodeValue = mValueNode.getAuiValue();
			// Only input dialogs with numeric content are converted; the value is displayed with
			// the device locale's decimal separator, and sendValue performs the reverse
			// conversion.
			if (mContainerNode.getAuiDialogType() == DialogType.INPUT
					&& isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint())) {
				DecimalFormatSymbols currentDecimalFormatSymboles = DecimalFormatSymbols.getInstance();
				nodeValue = replaceNumericSeparators(nodeValue,
						String.valueOf(currentDecimalFormatSymboles.getDecimalSeparator()),
						mContainerNode.getAuiVarType().getVarType());
			}
			// Written without running the watchers, so a value coming from the node is not treated
			// as a user edit and sent back.
			mEdit.setTextWithoutCallingWatchers(nodeValue);

			break;

		case REVERSE:
		case COLOR:
			// Without reverse, the background returns to its default and the text takes the node
			// color; with reverse, the background takes the reversed color and the text color
			// returns to its default.
			if (!node.isAuiReverse()) {
				StyleHelper.restoreBackgroundColor(getView(), From.ATTRIBUTE);
				StyleHelper.applyTextColor(mEdit, node.getAuiColor().getColorId(), From.ATTRIBUTE);
			} else {
				StyleHelper.applyBackgroundColor(getView(),
						reverseBackgroundColor((AbstractNode) node, node.getAuiColor()).getColorId(),
						From.ATTRIBUTE);
				StyleHelper.restoreTextColor(mEdit, From.ATTRIBUTE);
			}
			break;

		case IMAGE:
			// An empty image name leaves the current icon unchanged.
			if (!mButtonEditNode.getAuiImage().isEmpty()) {
				// Load the image sized to the button's height
				mButtonEditNode.getApplication().getDvmInputHandler().post(new Runnable() {
					@Override
					public void run() {
						int size = mButton.getHeight();
						DrawableFactory drawableFactory = mButtonEditNode.getApplication().getDrawableFactory();
						drawableFactory.build(ButtonEditController.this, mButtonEditNode)
								.setUri(UriHelper.getUriFromContentPathWithoutQueryString(mButtonEditNode.getAuiImage()))
								.setWidth(size).setHeight(size).fire();
					}
				});
			}
			break;

		case SCROLL:
			// A scrolling field may hold more text than it shows, so the length limit is switched
			// off while scroll is set and back on when it is cleared.
			mInputFilterLength.setEnabled(!mButtonEditNode.isAuiScroll());
			break;

		case AUTO_NEXT:
			mEdit.addTextChangedListener(mTextWatcherAutoNext);
			break;

		case NOT_EDITABLE:
			mEdit.setEnabled(!mButtonEditNode.isAuiNotEditable());

			if (mButtonEditNode.isAuiNotEditable()) {
				resetCursor(mEdit);
			} else {
				handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
			}
			break;

		case FONT_PITCH:
			if (mButtonEditNode.getAuiFontPitch() == FontPitch.FIXED) {
				applyTypeface(mEdit, Typeface.MONOSPACE);
			} else {
				applyTypeface(mEdit, Typeface.DEFAULT);
			}
			break;

		case UNDERLINE:
			if (node.isAuiUnderline()) {
				mEdit.setPaintFlags(mEdit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				mEdit.setPaintFlags(mEdit.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
			break;

		case SHIFT:
			// Any shift other than UP or DOWN is treated as NONE.
			switch (mButtonEditNode.getAuiShift()) {
			case UP:
				mTextWatcherShift.setShift(TextWatcherShift.Shift.UP);
				break;

			case DOWN:
				mTextWatcherShift.setShift(TextWatcherShift.Shift.DOWN);
				break;

			case NONE:
			default:
				mTextWatcherShift.setShift(TextWatcherShift.Shift.NONE);
				break;
			}

			// The shift watcher is added through the field's own addTextWatcher, not through
			// addTextChangedListener.
			mEdit.addTextWatcher(mTextWatcherShift);

			// Visible password variation keeps the keyboard from altering the case; without a shift,
			// only that variation is dropped, so a password field stays one
			if (mButtonEditNode.getAuiShift() == Shift.NONE) {
				if ((mEdit.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					// Clearing all the visible-password bits leaves the field with the plain text
					// variation.
					mEdit.setInputType(mEdit.getInputType() & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			} else if (((mEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD)
					!= InputType.TYPE_TEXT_VARIATION_PASSWORD)
					&& ((mEdit.getInputType() & InputType.TYPE_NUMBER_VARIATION_PASSWORD)
							!= InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
				mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			}

			break;

		case TEXT:
			// The ACTIVE case may later replace this hint with the placeholder or the comment, or
			// clear it.
			mEdit.setHint(mButtonEditNode.getAuiText());
			break;

		case BOLD:
			applyTypefaceStyle(mEdit, Typeface.BOLD, mButtonEditNode.isAuiBold());
			break;

		case JUSTIFY:
		case NUM_ALIGN:
			// An explicit justify wins: RIGHT maps to END, CENTER to CENTER_HORIZONTAL, and
			// anything else to START; without one, a set and true numeric alignment right-aligns,
			// and otherwise the text starts at START.
			int gravity = Gravity.START;

			if (mButtonEditNode.hasAuiJustify()) {
				TextJustify justification = mButtonEditNode.getAuiJustify();
				switch (justification) {
				case RIGHT:
					gravity = Gravity.END;
					break;

				case CENTER:
					gravity = Gravity.CENTER_HORIZONTAL;
					break;

				default:
					break;
				}
			} else if (mContainerNode.hasAuiNumAlign()) {
				if (mContainerNode.isAuiNumAlign()) {
					gravity = Gravity.END;
				}
			}

			mEdit.setGravity(gravity);
			break;

		case DIALOG_TYPE:
			// The layout follows editability alone, while the field also needs NOT_EDITABLE to be
			// off.
			mButtonEdit.setEnabled(isEditable(mContainerNode));
			mEdit.setEnabled(isEditable(mContainerNode) && !mButtonEditNode.isAuiNotEditable());
			// Re-set value when dialog type has changed
			onSetAttribute(AttributeType.VALUE);

			if (!isEditable(mContainerNode)) {
				resetCursor(mEdit);
			} else {
				handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());
			}
			break;

		case ACTIVE:
			// When editable, the field, the cursor, the button and the hint follow the node;
			// otherwise the field and the button are disabled, the cursor is reset and the hint is
			// emptied.
			if (isEditable(mContainerNode)) {
				mEdit.setEnabled(!mButtonEditNode.isAuiNotEditable());

				if (mButtonEditNode.isAuiNotEditable())
					resetCursor(mEdit);
				else
					handleCursor(mEdit, mContainerNode.getAuiCursor(), mContainerNode.getAuiCursor2());

				setButtonEnabled(mButtonEditNode.isAuiActionActive());

				String auiPlaceHolder = mButtonEditNode.getAuiPlaceHolder();
				String auiComment = mButtonEditNode.getAuiComment();

				// A placeholder is preferred over a comment; when both are null or empty the
				// existing hint, for example from TEXT, is kept.
				if (auiPlaceHolder != null && !auiPlaceHolder.isEmpty()) {
					mEdit.setHint(auiPlaceHolder);
				} else if (auiComment != null && !auiComment.isEmpty()) {
					mEdit.setHint(auiComment);
				}
			} else {
				mEdit.setEnabled(false);
				resetCursor(mEdit);
				setButtonEnabled(false);
				mEdit.setHint("");
			}

			break;

		case CURSOR:
		case CURSOR2:
			// Cursor changes are ignored while the field is not editable; the container node holds
			// both offsets.
			if (!mButtonEditNode.isAuiNotEditable()) {
				int firstOffset = mContainerNode.getAuiCursor();
				int lastOffset = mContainerNode.getAuiCursor2();

				handleCursor(mEdit, firstOffset, lastOffset);
			}
			break;

		case HIDDEN:
			// Any visibility other than VISIBLE uses GONE, so the widget takes no space in the
			// layout.
			if (mContainerNode.getAuiHidden() != Visibility.VISIBLE) {
				mButtonEdit.setVisibility(View.GONE);
			} else {
				mButtonEdit.setVisibility(View.VISIBLE);
			}
			break;

		case NAME:
			// The node's own name is preferred over the container's for the accessibility
			// description.
			mEdit.setContentDescription(mButtonEditNode.hasAuiName() ? mButtonEditNode.getAuiName()
					: mContainerNode.getAuiName());
			break;

		case PICTURE:
			// The no-suggestions flag is added to the current type, and the picture watcher is
			// attached after the picture is set.
			mEdit.setInputType(mEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			mTextWatcherPicture.setPicture(mButtonEditNode.getAuiPicture());

			mEdit.addTextChangedListener(mTextWatcherPicture);
			break;

		case IS_PASSWORD:
			boolean isPassword = mButtonEditNode.isAuiIsPassword();
			// Turning password on replaces the whole input type with the type derived from var
			// type and keyboard hint plus a password variation, numeric or text; this drops flags
			// added by other cases. Turning it off only clears the two password bits from the
			// current type.
			inputType = translateInputTypeFromKeyboardHintAndVarType(
					mContainerNode.getAuiVarType(),
					mButtonEditNode.getAuiKeyboardHint());
			int passwordVariation = isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint()) ?
							InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
			if (isPassword) {
				mEdit.setInputType((inputType | passwordVariation));
			} else {
				mEdit.setInputType((mEdit.getInputType() & (~InputType.TYPE_NUMBER_VARIATION_PASSWORD)
						& (~InputType.TYPE_TEXT_VARIATION_PASSWORD)));
			}
			break;

		case MAX_LENGTH:
			int maxLength = mButtonEditNode.getAuiMaxLength();
			// Only a positive length sets and enables the limit; zero or a negative value leaves
			// the previous limit and state as they were.
			if ( maxLength > 0) {
				mInputFilterLength.setMax(maxLength);
				mInputFilterLength.setEnabled(true);
			}
			break;

		case ACTION_ACTIVE:
			// The button needs both the container to be active and the node's action to be active.
			setButtonEnabled(mContainerNode.isAuiActive() && mButtonEditNode.isActionActive());
			break;

		case NO_ENTRY:
			// The no-entry state is expressed through the field's activated state.
			mEdit.setActivated(mContainerNode.isAuiNoEntry());
			break;

		case VAR_TYPE:
		case KEYBOARD_HINT:
			// setRawInputType changes only the content-type integer and not the field's other
			// input state, unlike setInputType in the IS_PASSWORD case.
			inputType = translateInputTypeFromKeyboardHintAndVarType(
					mContainerNode.getAuiVarType(),
					mButtonEditNode.getAuiKeyboardHint());
			int rawPasswordVariation = isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint()) ?
					InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
			if (mButtonEditNode.isAuiIsPassword()) {
				mEdit.setRawInputType(inputType | rawPasswordVariation);
			} else {
				mEdit.setRawInputType(inputType);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");

		// Detaches the whole layout, button included, from its parent.
		removeViewFromParent(mButtonEditNode, mButtonEdit);
	}

	@Override
	protected final void sendValue(String value) {
		Log.v("protected void sendValue(value='", value, "')");

		if (mContainerNode.getAuiDialogType() == DialogType.INPUT
				&& isInputNumeric(mContainerNode.getAuiVarType(), mButtonEditNode.getAuiKeyboardHint())) {
			// The separator declared by the user interface node is used here, not the device
			// locale, so the value sent matches the node's format.
			String decimalSeparator = getApplication().getUserInterfaceNode().getAuiDecimalSeparator();
			String convertedValue = replaceNumericSeparators(value, decimalSeparator, mContainerNode.getAuiVarType().getVarType());

			// The node value does not change: show the entered value again with the local decimal separator
			if (mValueNode.getAuiValue().equals(convertedValue)) {
				final DecimalFormatSymbols currentDecimalFormatSymboles = DecimalFormatSymbols.getInstance();
				mEdit.setTextWithoutCallingWatchers(replaceNumericSeparators(value,
						String.valueOf(currentDecimalFormatSymboles.getDecimalSeparator()),
						mContainerNode.getAuiVarType().getVarType()));
			}
			value = convertedValue;
		}

		// VALUE is always sent; CURSOR and CURSOR2 are added only when they differ from the
		// container's current cursors.
		ConfigureEvent event = new ConfigureEvent(mValueNode);
		event.add(AttributeType.VALUE, value);

		// Android reports -1 for both ends when the field has no selection.
		int firstCursor = mEdit.getSelectionStart();
		int lastCursor = mEdit.getSelectionEnd();

		if (firstCursor != mContainerNode.getAuiCursor())
			event.add(AttributeType.CURSOR, Integer.toString(firstCursor));

		if (lastCursor != mContainerNode.getAuiCursor2())
			event.add(AttributeType.CURSOR2, Integer.toString(lastCursor));

		event.fire();
	}

	@Override
	protected final String getNodeValue() {
		return mValueNode.getAuiValue();
	}

	@Override
	protected final String getWidgetValue() {
		Editable text = mEdit.getText();

		if (text != null)
			return text.toString();

		// A field without text reports an empty string rather than null.
		return "";
	}

	@Override
	public void registerDialogTouchedListener() {
		// register for EDIT changes
		Log.v("public void registerDialogTouchedListener()");


		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v("public void beforeTextChanged(s='", s, "', start='", start, "', count='", count,
						"', after='", after, "')");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("public void onTextChanged(s='", s, "', start='", start, "', before='", before,
						"', count='", count, "')");
				// find dialogtouched node
				ActionNode dialogTouchedNode = getDialogTouchedNode(mButtonEditNode);
				// treat text changed just like a user edit
				if (hasWidgetValueChanged() && dialogTouchedNode != null) {
					sendValueIfModified();
					new ActionEvent(dialogTouchedNode).fire();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("public void afterTextChanged(s='", s, "')");
			}
		});
	}

	@Override
	public Runnable setFocus(AbstractNode node) {
		Log.v("public void setFocus(node='", node, "')");

		// Focus is always given to the text field, never to the button.
		return super.setFocus(mEdit, node);
	}

	@Override
	public void onDrawableRetrieved(Drawable drawable, LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

		// A null drawable keeps the current icon, such as the gray default arrow; a layout is
		// requested because the new image may have another size.
		if (drawable != null) {
			mButton.setImageDrawable(drawable);
			mButton.requestLayout();
		}
	}

	@Override
	protected final void sendFocusRequest(AbstractNode node, MotionEvent motionEvent, View view) {
		Log.v("protected void sendFocusRequest(node='", node, "', motionEvent='", motionEvent, "', view='", view,
				"')");

		// Without a touch the cursor goes to offset 0. With one, the offset on the first line
		// under the touch is used, with scroll included: for example, x = 40 with scrollX = 100
		// looks up horizontal position 140.
		if (motionEvent == null) {
			sendFocusRequest(node, 0);
		} else {
			int cursor = mEdit.getLayout().getOffsetForHorizontal(0, motionEvent.getX() + mEdit.getScrollX());
			if (cursor > 0)
				sendFocusRequest(node, cursor);
			else
				sendFocusRequest(node, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		Log.v("public void onSaveInstanceState(bundle='", bundle, "')");

		// Value and selection are saved together; the restore writes the text without watchers
		// first, so the saved selection falls within it.
		bundle.putString(WIDGET_VALUE, getWidgetValue());
		bundle.putInt(SELECTION_START, mEdit.getSelectionStart());
		bundle.putInt(SELECTION_END, mEdit.getSelectionEnd());
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		Log.v("public void onRestoreInstanceState(bundle='", bundle, "')");

		mEdit.setTextWithoutCallingWatchers(bundle.getString(WIDGET_VALUE));
		mEdit.setSelection(bundle.getInt(SELECTION_START), bundle.getInt(SELECTION_END));
	}

	public void setButtonPressed(boolean buttonPressed) {
		Log.v("public void setButtonPressed(buttonPressed='", buttonPressed, "')");

		// Only records the press; the action fires later in onFocusedChangedByMotionEvent.
		mButtonPressed = buttonPressed;
	}

	@Override
	public void onFocusedChangedByMotionEvent(boolean focused) {
		Log.v("public void onFocusedChangedByMotionEvent(polarity='", focused, "')");

		super.onFocusedChangedByMotionEvent(focused);

		// The flag is cleared on each focus gain, even when the action is inactive, so an old
		// press is never replayed on a later focus.
		if (focused) {
			if (mButtonPressed && mButtonEditNode.isActionActive()) {
				new ActionEvent(mButtonEditNode).fire();
			}

			mButtonPressed = false;
		}
	}

	@Override
	public void onRuntimeStatusUpdated(RuntimeStatus runtimeStatus) {
		Log.v("public void onRuntimeStatusChanged(status='", runtimeStatus, "')");

		// Only an action named exactly "interrupt" follows the runtime status, enabling the button
		// while it is PROCESSING and disabling it otherwise.
		if (mButtonEditNode.getActionName().equals("interrupt")) {
			setButtonEnabled(runtimeStatus == RuntimeStatus.PROCESSING);
		}
	}

	private void setButtonEnabled(boolean enabled) {
		Log.v("private void setButtonEnabled(enabled='", enabled, "')");

		mButton.setEnabled(enabled);
		// A disabled button is dimmed to image alpha 100 out of 255, the same value the
		// constructor uses.
		mButton.setAlpha(enabled ? 255 : 100);
	}
}
