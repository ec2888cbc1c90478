/*
 * Shows a folder as a FolderTabView, passed to the container constructor so it is vertical and
 * attached to its parent like any container. Pages call addPageView to get a tab for their
 * content, and a child view is removed with removeTab rather than the plain ViewGroup removal.
 */
package com.torberex.gma.client.controllers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.client.model.PageNode;
import com.torberex.gma.client.widgets.FolderTabView;
import com.torberex.gma.core.android.Log;

/**
 * A folder: one tab per page above the selected page's content.
 */
public class FolderController extends ContainerController {

	public FolderController(FolderNode folderNode) {
		super(folderNode, new FolderTabView(folderNode.getApplication().getActivity()));
		Log.v("public FolderController(folderNode='", folderNode, "')");
	}

	@Override
	public FolderTabView getView() {
		// The cast holds because the only constructor hands a FolderTabView to super.
		return (FolderTabView) super.getView();
	}

	/**
	 * Adds the page's content and returns its tab.
	 */
	public TextView addPageView(PageNode pageNode, FrameLayout pageView) {
		Log.v("public TextView addPageView(pageNode='", pageNode, "', pageView='", pageView, "')");

		return getView().addTab(pageView);
	}

	@Override
	public void removeView(AbstractNode child, View view) {
		Log.v("public void removeView(child='", child, "', view='", view, "')");

		getView().removeTab(view);
	}
}
