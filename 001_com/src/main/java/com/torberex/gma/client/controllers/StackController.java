package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.StackNode;
import com.torberex.gma.client.widgets.StackLayout;
import com.torberex.gma.core.android.Log;

/**
 * Container of a stack: its children one below the other in a StackLayout.
 */
public class StackController extends ContainerController {

	public StackController(StackNode stackNode) {
		super(stackNode, new StackLayout(stackNode.getApplication().getActivity()));
		Log.v("public StackController(stackNode='", stackNode, "')");
	}

	@Override
	public StackLayout getView() {
		return (StackLayout) super.getView();
	}
}
