package com.torberex.gma.client.controllers;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.core.android.Log;

/**
 * Controller of a node that shows a view inside its parent's view.
 */
public abstract class AbstractLayoutableController extends AbstractController {

	private final AbstractNode mNode;

	public AbstractLayoutableController(AbstractNode node) {
		super(node);
		Log.v("public AbstractLayoutableController(node='", node, "')");

		mNode = node;
	}

	/**
	 * Passes the change on with the controller's node as the node holding the display attributes.
	 */
	@Override
	public void onSetAttribute(AbstractNode.AttributeType attributeType) {
		onSetAttribute(mNode instanceof IAttributeNode ? (IAttributeNode) mNode : null, attributeType);
	}

	public abstract void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType);

	/**
	 * The part of the widget named by viewName; the whole widget by default.
	 */
	public View getView(String viewName, String instanceName) {
		return getView();
	}

	public void sendKeyEvent(AbstractNode node, KeyEvent keyEvent) {
		Log.v("public void sendKeyEvent(node='", node, "', keyEvent='", keyEvent, "')");

		new com.torberex.gma.client.userevents.KeyEvent(node, keyEvent).fire();
	}

	public Activity getActivity() {
		return getApplication().getActivity();
	}

	public int getNextViewId() {
		return View.generateViewId();
	}

	public void addViewToParent(AbstractNode node, AbstractController controller, View view) {
		Log.v("public void addViewToParent(node='", node, "', controller='", controller, "', view='", view, "')");

		AbstractController parentController = getParentController(node, controller);

		if (parentController != null) {
			parentController.addView(node, controller, view);
		}
	}

	/**
	 * Changes the typeface and keeps the current style (bold, italic).
	 */
	public void applyTypeface(TextView textView, Typeface typeface) {
		Log.v("public void applyTypeface(textView='", textView, "', typeface='", typeface, "')");

		Typeface current = textView.getTypeface();
		textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
	}

	/**
	 * The background of a reversed widget: its color, or light gray when it has none (the default
	 * black text stays readable).
	 */
	public AbstractNode.Color reverseBackgroundColor(AbstractNode node, AbstractNode.Color color) {
		return (color == null || color == AbstractNode.Color.DEFAULT) ? AbstractNode.Color.LIGHTGRAY : color;
	}

	/**
	 * An explicit keyboard hint decides (only "number" is numeric); otherwise the variable type does.
	 */
	public boolean isInputNumeric(AbstractNode.VariableType varType, AbstractNode.KeyboardHint keyboardHint) {
		if (keyboardHint != null && keyboardHint != AbstractNode.KeyboardHint.DEFAULT && keyboardHint != AbstractNode.KeyboardHint.UNKNOWN) {
			return keyboardHint == AbstractNode.KeyboardHint.NUMBER;
		}

		if (varType == null) {
			return false;
		}

		switch (varType.getVarType()) {
		case BIGINT:
		case INTEGER:
		case SMALLINT:
		case TINYINT:
		case FLOAT:
		case SMALLFLOAT:
		case DECIMAL:
		case MONEY:
			return true;
		default:
			return false;
		}
	}

	public int translateInputTypeFromKeyboardHintAndVarType(AbstractNode.VariableType varType, AbstractNode.KeyboardHint keyboardHint) {
		if (keyboardHint == AbstractNode.KeyboardHint.PHONE) {
			return InputType.TYPE_CLASS_PHONE;
		}

		if (keyboardHint == AbstractNode.KeyboardHint.EMAIL) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}

		if (keyboardHint == AbstractNode.KeyboardHint.URL) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}

		AbstractNode.VarType type = varType != null ? varType.getVarType() : AbstractNode.VarType.UNKNOWN;

		if (isInputNumeric(varType, keyboardHint)) {
			// Whole-number types take no decimal separator.
			if (type == AbstractNode.VarType.BIGINT || type == AbstractNode.VarType.INTEGER
					|| type == AbstractNode.VarType.SMALLINT || type == AbstractNode.VarType.TINYINT) {
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			}

			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}

		if (type == AbstractNode.VarType.DATE) {
			return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		}

		if (type == AbstractNode.VarType.DATETIME) {
			return InputType.TYPE_CLASS_DATETIME;
		}

		return InputType.TYPE_CLASS_TEXT;
	}
}
