/*
 * Serves as the top container and holds the one StylesManager that other controllers reach through
 * the user interface node. On a focus change it restyles the node losing the focus and the node
 * getting it, and it keeps the runnable returned by the new widget's setFocus after cancelling the
 * previous one. It also requests the current window's image for the action bar icon, and the image
 * comes back through onDrawableRetrieved.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IAttributeNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;

/**
 * Root container (the activity's content) and owner of the styles manager of the interface.
 */
public class UserInterfaceController extends ContainerController implements IDrawableRequester {

	private final UserInterfaceNode mUserInterfaceNode;
	private final StylesManager mStylesManager;
	private AbstractNode mFocusedNode;
	private Runnable mFocusRunnable;

	public UserInterfaceController(UserInterfaceNode userInterfaceNode) {
		super(userInterfaceNode);
		Log.v("public UserInterfaceController(userInterfaceNode='", userInterfaceNode, "')");

		mUserInterfaceNode = userInterfaceNode;
		// Created once per controller; getStylesManager in the other controllers reaches this
		// instance through the user interface node.
		mStylesManager = new StylesManager(userInterfaceNode.getApplication().getActivity());
	}

	@Override
	public StylesManager getStylesManager() {
		return mStylesManager;
	}

	/**
	 * The focus named by the program goes to its widget; the styles of the widgets losing and
	 * getting the focus are updated (focus pseudo selector).
	 */
	@Override
	public void onSetAttribute(IAttributeNode attributeNode, AbstractNode.AttributeType attributeType) {
		// The container handling runs first, so the hidden attribute still applies to the root
		// layout.
		super.onSetAttribute(attributeNode, attributeType);

		if (attributeType == AbstractNode.AttributeType.FOCUS) {
			AbstractNode focusedNode = mUserInterfaceNode.getFocusedNode();

			// The old node is restyled only when the focus actually moved and that node still has
			// a controller.
			if (mFocusedNode != null && mFocusedNode != focusedNode && mFocusedNode.getController() != null) {
				mFocusedNode.getController().onUpdateStyles(AbstractNode.StylePseudoSelector.FOCUS);
			}

			// Stored before the new node is restyled, so the next focus change knows which node to
			// restyle.
			mFocusedNode = focusedNode;

			// The widget that had the focus stops asking for it.
			if (mFocusRunnable != null) {
				getApplication().getDvmInputHandler().removeCallbacks(mFocusRunnable);
				mFocusRunnable = null;
			}

			// A node whose controller is not focusable gets no style update and leaves no pending
			// runnable.
			if (focusedNode != null && focusedNode.getController() instanceof AbstractFocusableController) {
				focusedNode.getController().onUpdateStyles(AbstractNode.StylePseudoSelector.FOCUS);
				mFocusRunnable = ((AbstractFocusableController) focusedNode.getController()).setFocus(focusedNode);
			}
		}
	}

	/**
	 * Shows the current window's image as the action bar icon.
	 */
	public void updateWindowIcon() {
		Log.v("public void updateWindowIcon()");

		ActionBar actionBar = ActivityHelper.getSupportActionBar(mUserInterfaceNode);

		if (actionBar != null) {
			WindowNode windowNode = mUserInterfaceNode.getCurrentWindowNode();
			String image = windowNode != null ? windowNode.getAttribute(AbstractNode.AttributeType.IMAGE) : null;

			// An absent or empty image hides the home icon; otherwise the icon is requested
			// square, using the menu icon size for both width and height.
			if (image != null && !image.isEmpty()) {
				float iconSize = getActivity().getResources().getDimension(R.dimen.menu_icon_size);
				getApplication().getDrawableFactory().build(this, windowNode).setUri(UriHelper.getUriFromContentPathWithoutQueryString(image)).setWidth(iconSize).setHeight(iconSize).fire();
			} else {
				actionBar.setDisplayShowHomeEnabled(false);
			}
		}
	}

	@Override
	public void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy) {
		Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");

		ActionBar actionBar = ActivityHelper.getSupportActionBar(mUserInterfaceNode);

		if (actionBar != null) {
			actionBar.setIcon(drawable);
			// A null drawable, meaning the image was not found, hides the icon area instead of
			// showing an empty icon.
			actionBar.setDisplayShowHomeEnabled(drawable != null);
		}
	}
}
