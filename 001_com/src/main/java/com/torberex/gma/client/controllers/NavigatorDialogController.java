/*
 * Shows a dialog's visible actions as the list-navigation spinner of the support action bar. Each
 * row shows the action's text, or its name when it has none. When any visible action has an image,
 * each row also gets an icon loaded asynchronously. Picking a row fires an ActionEvent, except for
 * the first selection callback and except when the split view's left pane already shows that
 * action's window. The ACTIVE attribute switches list mode on or off and re-selects the row of the
 * current window. Removing the dialog restores standard navigation. getVisibleActionNodes is
 * rebuilt on every call, so row count and positions follow current visibility.
 */
package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberex.gma.client.cache.DrawableFactory;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.ActionNode;
import com.torberex.gma.client.model.DialogNode;
import com.torberex.gma.client.model.UserInterfaceNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;

import java.util.ArrayList;
import java.util.List;

public class NavigatorDialogController extends AbstractActionContainerController {
	private final DialogNode mDialog;
	/**
	 * Starts true so that the first selection callback after the callbacks are installed is
	 * swallowed; it is cleared once and never set again.
	 */
	private boolean mIgnoreItemSelectedEvent = true;

	public NavigatorDialogController(final DialogNode dialog) {
		super(dialog);

		Log.v("public NavigatorDialogController(dialog='", dialog, "')");

		mDialog = dialog;
		final ActionBar actionBar = enableListNavigationMode();

		// The image check runs once in the constructor, so an icon column appears only if some
		// action already visible now has an image.
		boolean hasImage = false;
		for (final ActionNode action : getVisibleActionNodes()) {
			if (action.hasAuiImage()) {
				hasImage = true;
				break;
			}
		}
		// Copied into a final local so the anonymous adapter can capture it.
		final boolean finalHasImage = hasImage;
		actionBar.setListNavigationCallbacks(new BaseAdapter() {

			public int getCount() {
				return getVisibleActionNodes().size();
			}

			public Object getItem(final int position) {
				// Items and ids are just the position; rows are resolved against the visible list
				// when drawn.
				return position;
			}

			public long getItemId(final int position) {
				return position;
			}

			public View getView(final int position, final View convertView, final ViewGroup parent) {
				View itemView = convertView;

				// A new row is inflated only when there is no recycled view to reuse.
				if (itemView == null) {
					itemView = mDialog.getApplication().getActivity().getLayoutInflater().inflate(R.layout.gma_widget_navigator_spinner_dropdown_item, null);
				}

				final ActionNode action = getVisibleActionNodes().get(position);

				final TextView textView = itemView.findViewById(R.id.navigatorSpinnerDropdownItemTextView);
				final ImageView image = itemView.findViewById(R.id.navigatorSpinnerDropdownItemImageView);

				textView.setText(action.hasAuiText() ? action.getAuiText() : action.getAuiName());

				if (finalHasImage) {
					// A recycled row drops the icon of its former action until this one's arrives.
					image.setTag(action);
					image.setImageDrawable(null);
					// Width and height both use the platform app icon size, in pixels.
					final float iconSize = mDialog.getApplication().getActivity().getResources().getDimension(android.R.dimen.app_icon_size);
					mDialog.getApplication().getDrawableFactory().build(new IDrawableRequester() {
						@Override
						public void onDrawableRetrieved(final Drawable drawable, final DrawableFactory.LoadedBy loadedBy) {
							Log.v("public void onDrawableRetrieved(drawable='", drawable, "')");
							// The icon arrives later through this callback and is set on the image
							// view captured for this row, unless the row now shows another action.
							if (image.getTag() == action) {
								image.setImageDrawable(drawable);
							}
						}
					}, mDialog).setUri(UriHelper.getUriFromContentPathWithoutQueryString(action.getAuiImage())).setWidth(iconSize).setHeight(iconSize).fire();
				} else {
					// Hide the image so the text appears on the left of the cell.
					image.setVisibility(View.GONE);
				}
				return itemView;
			}
		}, new ActionBar.OnNavigationListener() {

			public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
				Log.v("public boolean onNavigationItemSelected(itemPosition='", itemPosition, "', itemId='", itemId, "')");

				// The swallowed callback returns true like any other, without firing an action.
				if (mIgnoreItemSelectedEvent) {
					mIgnoreItemSelectedEvent = false;
				} else {
					boolean handled = false;
					// Handled means the split view's left pane already shows a window whose name
					// equals the action's name, so re-selecting it fires nothing.
					final WindowNode currentWindowNode = mDialog.getAncestor(UserInterfaceNode.class).getCurrentWindowNode();
					if (currentWindowNode != null) {
						final ActionNode actionNode = getVisibleActionNodes().get(itemPosition);

						final WindowSplitViewController splitViewController = currentWindowNode.getSplitViewController();
						if (splitViewController != null) {
							final WindowNode leftWindowNode = splitViewController.getLeftPaneNode();
							if ((leftWindowNode != null) && leftWindowNode.getAuiName().equals(actionNode.getAuiName())) {
								handled = true;
							}
						}
					}
					if (!handled) {
						// Any other case, including no current window, fires the action at this
						// visible position.
						final ActionNode actionNode = getVisibleActionNodes().get(itemPosition);
						new ActionEvent(actionNode).fire();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
		super.onSetAttribute(attributeType);
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
		case ACTIVE:
			// Becoming active re-enters list mode and syncs the selection; becoming inactive falls
			// back to standard mode.
			if (mDialog.isActive()) {
				enableListNavigationMode();
				updateCurrentItem();
			} else {
				disableListNavigationMode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onRemoved() {
		Log.v("public void onRemoved()");
		disableListNavigationMode();
	}

	/** 
	 * Selects the spinner item that corresponds to the current window.
	 */
	public void updateCurrentItem() {
		Log.v("public void updateCurrentItem()");
		final ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);
		// Nothing is selected unless the action bar is in list mode.
		if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			WindowNode currentWindowNode = mDialog.getAncestor(UserInterfaceNode.class).getCurrentWindowNode();
			// In a split view the left pane's window decides the selection instead of the current
			// window.
			final WindowSplitViewController splitViewController = currentWindowNode != null ? currentWindowNode.getSplitViewController() : null;
			if (splitViewController != null) {
				currentWindowNode = splitViewController.getLeftPaneNode();
			}
			if (currentWindowNode != null) {
				int position = 0;
				// The first action whose name matches wins; its index among visible actions equals
				// the adapter position, and no match leaves the selection as it was.
				for (final ActionNode action : getVisibleActionNodes()) {
					if (action.getAuiName().equals(currentWindowNode.getAuiName())) {
						actionBar.setSelectedNavigationItem(position);
						break;
					}
					position++;
				}
			}
		}
	}

	public ActionBar enableListNavigationMode() {
		Log.v("public ActionBar enableListNavigationMode()");
		final ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);
		// Updates the window icon before switching to list mode.
		mDialog.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		return actionBar;
	}

	public ActionBar disableListNavigationMode() {
		Log.v("public ActionBar disableListNavigationMode()");
		final ActionBar actionBar = ActivityHelper.getSupportActionBar(mDialog);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Refresh the window icon.
		mDialog.getAncestor(UserInterfaceNode.class).getController().updateWindowIcon();
		return actionBar;
	}

	/**
	 * Builds a new list on each call, keeping child order and dropping actions that are not
	 * visible.
	 */
	private List<ActionNode> getVisibleActionNodes() {
		final List<ActionNode> visibleActions = new ArrayList<ActionNode>();
		for (final ActionNode action : mDialog.getChildren(ActionNode.class)) {
			if (action.isVisible()) {
				visibleActions.add(action);
			}
		}
		return visibleActions;
	}
}
