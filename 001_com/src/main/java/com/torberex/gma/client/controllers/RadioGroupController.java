/*
 * Renders a radio-group node as a RadioGroup of FRadioButtons built from the node's items and
 * keeps the checked button in step with the value of the parent node, which serves as both value
 * node and value container. Value, active and dialog-type changes rebuild the buttons when the
 * item count differs. A check change calls sendValueIfModified and then fires the dialog-touched
 * action, and a tap on an unfocused group is kept until the focus arrives.
 */
package com.torberex.gma.client.controllers;

import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.IValueContainerNode;
import com.torberex.gma.client.model.IValueNode;
import com.torberex.gma.client.model.ItemNode;
import com.torberex.gma.client.model.RadioGroupNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.client.userevents.ConfigureEvent;
import com.torberex.gma.client.widgets.FRadioButton;
import com.torberex.gma.client.widgets.RadioGroup;
import com.torberex.gma.core.android.Log;

/**
 * One radio button per item of the group; the value is the checked item's name.
 */
public class RadioGroupController extends AbstractFocusableController {

	private final RadioGroupNode mRadioGroupNode;
	private final IValueContainerNode mContainerNode;
	private final IValueNode mValueNode;
	private final RadioGroup mRadioGroup;
	private FRadioButton mPressedButton;

	public RadioGroupController(RadioGroupNode radioGroupNode) {
		super(radioGroupNode);
		Log.v("public RadioGroupController(radioGroupNode='", radioGroupNode, "')");

		mRadioGroupNode = radioGroupNode;
		// The parent is cast to both interfaces, so construction throws a ClassCastException
		// unless it implements both.
		mContainerNode = (IValueContainerNode) radioGroupNode.getParent();
		mValueNode = (IValueNode) radioGroupNode.getParent();
		mRadioGroup = new RadioGroup(getActivity());
		mRadioGroup.setId(getNextViewId());

		// Listeners are registered against the parent node, the node that holds the value.
		registerListeners(mRadioGroupNode.getParent(), mRadioGroup);
		registerDialogTouchedListener();

		addViewToParent(mRadioGroupNode, this, mRadioGroup);
	}

	@Override
	public RadioGroup getView() {
		return mRadioGroup;
	}

	@Override
	public void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
		case VALUE:
			updateButtons();

			// Buttons are rebuilt first so the lookup sees the current items; a null value or an
			// unknown name clears the check.
			FRadioButton button = findButton(mValueNode.getAuiValue());
			if (button != null) {
				button.setChecked(true);
			} else {
				mRadioGroup.clearCheck();
			}
			break;

		case ACTIVE:
		case DIALOG_TYPE:
			updateButtons();

			for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
				// Enabled state comes from the container node, so every button follows the field.
				mRadioGroup.getChildAt(i).setEnabled(isEditable(mContainerNode));
			}
			break;

		case HIDDEN:
			mRadioGroup.setVisibility(mContainerNode.getAuiHidden() != AbstractNode.Visibility.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the buttons once the items are there.
	 */
	private void updateButtons() {
		// Only the counts are compared, so items renamed or retitled while the count stays the
		// same keep their old buttons.
		if (mRadioGroupNode.getChildCount(ItemNode.class) != mRadioGroup.getChildCount()) {
			mRadioGroup.removeAllViews();

			for (ItemNode item : mRadioGroupNode.getChildren(ItemNode.class)) {
				FRadioButton button = new FRadioButton(getActivity(), item.getAttribute(AbstractNode.AttributeType.NAME));
				button.setId(getNextViewId());
				button.setText(item.getAttribute(AbstractNode.AttributeType.TEXT));
				button.setEnabled(isEditable(mContainerNode));
				// Each button gets the same listeners as the group, tied to the parent node.
				registerListeners(mRadioGroupNode.getParent(), button);
				mRadioGroup.addView(button);
			}
		}
	}

	private FRadioButton findButton(String itemName) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			FRadioButton button = (FRadioButton) mRadioGroup.getChildAt(i);

			// A button without an item name never matches, and a null value matches no button.
			if (button.getItemName() != null && button.getItemName().equals(itemName)) {
				return button;
			}
		}

		return null;
	}

	/**
	 * A tap on a button of the unfocused group: the button is checked once the focus arrives.
	 */
	public void setButtonPressed(FRadioButton button) {
		Log.v("public void setButtonPressed(button='", button, "')");

		mPressedButton = button;
	}

	@Override
	public void onFocusedChangedByMotionEvent(boolean focused) {
		super.onFocusedChangedByMotionEvent(focused);

		// The pending button is checked only when the focus was gained, and it is cleared either
		// way so a later focus change cannot check it.
		if (focused && mPressedButton != null) {
			mPressedButton.setChecked(true);
		}

		mPressedButton = null;
	}

	@Override
	protected String getNodeValue() {
		return mValueNode.getAuiValue();
	}

	@Override
	protected String getWidgetValue() {
		// With nothing checked the id is -1 (View.NO_ID), findViewById gives null, and the widget
		// value is null.
		FRadioButton button = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());

		return button != null ? button.getItemName() : null;
	}

	@Override
	public void registerDialogTouchedListener() {
		Log.v("public void registerDialogTouchedListener()");

		mRadioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
				ActionNode dialogTouchedNode = getDialogTouchedNode(mRadioGroupNode);

				// Nothing is sent unless the widget value differs from the node's value and a
				// dialog-touched action exists.
				if (hasWidgetValueChanged() && dialogTouchedNode != null) {
					sendValueIfModified();
					new ActionEvent(dialogTouchedNode).fire();
				}
			}
		});
	}

	@Override
	protected void sendValue(String value) {
		Log.v("protected void sendValue(value='", value, "')");

		new ConfigureEvent(mValueNode).add(AbstractNode.AttributeType.VALUE, value).fire();
	}
}
