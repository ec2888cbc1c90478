/*
 * Gives a page node a FrameLayout that its parent folder's controller registers as a tab. That
 * registration returns the tab's TextView. Child views fill the frame. HIDDEN disables the tab and
 * hides the frame, TEXT sets the tab label, and IMAGE loads an icon that onDrawableRetrieved later
 * puts left of the label.
 */
package com.torberex.gma.client.controllers;

import android.animation.LayoutTransition;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.FolderNode;
import com.torberex.gma.client.model.PageNode;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;

public class PageController extends AbstractController implements IDrawableRequester {
	private final FrameLayout mFrameLayout;
	private FolderNode mFolderNode;
	private PageNode mPageNode;
	private TextView mTabTextView;

	public PageController(final PageNode pageNode) {
		super(pageNode);
		Log.v("public PageController(pageNode='", pageNode, "')");

		mPageNode = pageNode;
		// The parent must be a FolderNode, or the cast throws ClassCastException.
		mFolderNode = (FolderNode) mPageNode.getParent();
		mFrameLayout = new FrameLayout(mPageNode.getApplication().getActivity());
		// Allow animated changes to the children (i.e. addView(), removeView()).
		mFrameLayout.setLayoutTransition(new LayoutTransition());
		// The frame must exist before this call, since the folder controller receives it as the
		// page's content and returns the tab label view.
		mTabTextView = mFolderNode.getController().addPageView(mPageNode, mFrameLayout);
	}

	@Override
	public final FrameLayout getView() {
		return mFrameLayout;
	}

	public final TextView getTabView() {
		return mTabTextView;
	}

	@Override
	public final void onSetAttribute(final AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
		case HIDDEN:
			// Any visibility other than VISIBLE counts as hidden.
			boolean hidden = mPageNode.getAuiHidden() == AbstractNode.Visibility.VISIBLE ? false : true;
			// Disable the tab rather than remove it from the folder.
			mFolderNode.getController().getView().enableTab(mTabTextView, !hidden);
			mFrameLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
			break;
		case IMAGE:
			final float iconSize = mPageNode.getApplication().getActivity().getResources().getDimension(R.dimen.menu_icon_size);
			// Passes this controller as the requester, so the loaded icon arrives in
			// onDrawableRetrieved; width and height both use menu_icon_size.
			mPageNode.getApplication().getDrawableFactory().build(this, mPageNode).setUri(UriHelper.getUriFromContentPathWithoutQueryString(mPageNode.getAuiImage())).setWidth(iconSize).setHeight(iconSize).fire();
			break;
		case TEXT:
			mTabTextView.setText(mPageNode.getAuiText());
			break;
		default:
			break;
		}
	}

	@Override
	public void removeView(final AbstractNode child, final View widget) {
		Log.v("public void removeView(node='", child, "', widget='", widget, "')");
		mFrameLayout.removeView(widget);
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");
		// Detaches the page's frame through the base controller's removeViewFromParent.
		removeViewFromParent(mPageNode, mFrameLayout);
	}

	@Override
	public final void addView(final AbstractNode child, final AbstractController childController, final View view) {
		Log.v("public void addView(child='", child, "', childController='", childController, "', view='", view, "')");
		// Every child fills the frame in both dimensions.
		mFrameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onDrawableRetrieved(final Drawable drawable, final DrawableFactory.LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
		// Puts the drawable at the start of the tab label at its intrinsic size, replacing any
		// earlier icon.
		mTabTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
}
