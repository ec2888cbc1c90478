/*
 * Lays out a node's child views one below the other in a vertical LinearLayout and attaches that
 * layout to the view of the nearest ancestor controller that has one, as soon as it is built.
 * Subclasses pass their own LinearLayout subclass through the protected constructor, so they get
 * the same orientation, attachment and hidden handling.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.LinearLayout;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.core.android.Log;

/**
 * Plain container: the views of the child nodes one below the other.
 */
public class ContainerController extends AbstractLayoutableController {

	private final AbstractNode mNode;
	private final LinearLayout mLayout;

	public ContainerController(AbstractNode node) {
		this(node, new LinearLayout(node.getApplication().getActivity()));
	}

	protected ContainerController(AbstractNode node, LinearLayout layout) {
		super(node);
		Log.v("public ContainerController(node='", node, "', layout='", layout, "')");

		mNode = node;
		mLayout = layout;
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// Attaching here needs the ancestor's view to exist already; when no ancestor controller
		// has a view, the layout stays detached.
		addViewToParent(mNode, this, mLayout);
	}

	@Override
	public LinearLayout getView() {
		return mLayout;
	}

	@Override
	public void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		if (attributeType == AbstractNode.AttributeType.HIDDEN) {
			boolean visible = AbstractNode.Visibility.fromDvmName(mNode.getAttribute(AbstractNode.AttributeType.HIDDEN)) == AbstractNode.Visibility.VISIBLE;
			mLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
