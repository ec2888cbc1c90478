package com.torberex.gma.client.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.android.Log;

import java.util.List;

/**
 * Root of the controllers: one per node, created when the node is added. The callbacks do nothing
 * unless a controller overrides them.
 */
public abstract class AbstractController {

	private final INode mNode;

	public AbstractController(INode node) {
		Log.v("public AbstractController(node='", node, "')");

		mNode = node;
	}

	public void onSetAttribute(AbstractNode.AttributeType attributeType) {
	}

	public void onSetAttributes(List<AbstractNode.AttributeType> attributeTypes) {
		Log.v("public void onSetAttributes(attributeTypes='", attributeTypes, "')");

		for (AbstractNode.AttributeType attributeType : attributeTypes) {
			onSetAttribute(attributeType);
		}
	}

	/**
	 * Takes the controller's view, if any, out of its parent's view.
	 */
	public void onRemoved() {
		Log.v("public void onRemoved()");

		if (getView() != null) {
			removeViewFromParent((AbstractNode) mNode, getView());
		}
	}

	public void onUpdateStyles(AbstractNode.StylePseudoSelector... stylePseudoSelectors) {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onRestoreInstanceState(Bundle bundle) {
	}

	public void onOrientationChanged() {
	}

	public void onRuntimeStatusUpdated(AbstractNode.RuntimeStatus runtimeStatus) {
	}

	public View getView() {
		return null;
	}

	/**
	 * Adds the view of a child node to this controller's view.
	 */
	public void addView(AbstractNode child, AbstractController childController, View view) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");

		((ViewGroup) getView()).addView(view);
	}

	public void removeView(AbstractNode child, View view) {
		Log.v("public void removeView(child='", child, "', view='", view, "')");

		((ViewGroup) getView()).removeView(view);
	}

	public void removeViewFromParent(AbstractNode node, View view) {
		Log.v("public void removeViewFromParent(node='", node, "', view='", view, "')");

		AbstractController parentController = getParentController(node, this);

		if (parentController != null) {
			parentController.removeView(node, view);
		}
	}

	/**
	 * The controller of the nearest ancestor that is not the given controller and has a view (a
	 * form field hands out its widget's controller, which is skipped).
	 */
	static AbstractController getParentController(AbstractNode node, AbstractController controller) {
		AbstractNode parent = node.getParent();

		while (parent != null) {
			AbstractController parentController = parent.getController();

			if (parentController != null && parentController != controller && parentController.getView() != null) {
				return parentController;
			}

			parent = parent.getParent();
		}

		return null;
	}

	public Application getApplication() {
		return mNode.getApplication();
	}

	public StylesManager getStylesManager() {
		return getApplication().getUserInterfaceNode().getController().getStylesManager();
	}

	/**
	 * Sets or clears one style bit (e.g. Typeface.BOLD) on the text view's typeface.
	 */
	public void applyTypefaceStyle(TextView textView, int style, boolean enabled) {
		Log.v("public void applyTypefaceStyle(textView='", textView, "', style='", style, "', enabled='", enabled, "')");

		Typeface typeface = textView.getTypeface();
		int currentStyle = typeface != null ? typeface.getStyle() : Typeface.NORMAL;

		textView.setTypeface(Typeface.create(typeface, enabled ? currentStyle | style : currentStyle & ~style));
	}
}
