package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.core.android.Log;

/**
 * Container of a window. Windows of type left and right share the screen: the left pane shows the
 * last left window opened before a right one.
 */
public class WindowSplitViewController extends ContainerController {

	private final WindowNode mWindowNode;

	public WindowSplitViewController(WindowNode windowNode) {
		super(windowNode);
		Log.v("public WindowSplitViewController(windowNode='", windowNode, "')");

		mWindowNode = windowNode;
	}

	/**
	 * The window shown in the left pane, or null when this window is not in a split view.
	 */
	public WindowNode getLeftPaneNode() {
		AbstractNode.WindowType windowType = mWindowNode.getAuiWindowType();

		if (windowType == AbstractNode.WindowType.LEFT) {
			return mWindowNode;
		}

		WindowNode leftPaneNode = null;

		if (windowType == AbstractNode.WindowType.RIGHT && mWindowNode.getParent() != null) {
			for (WindowNode windowNode : mWindowNode.getParent().getChildren(WindowNode.class)) {
				if (windowNode == mWindowNode) {
					break;
				}

				if (windowNode.getAuiWindowType() == AbstractNode.WindowType.LEFT) {
					leftPaneNode = windowNode;
				}
			}
		}

		return leftPaneNode;
	}
}
