package com.torberex.gma.client.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberex.gma.core.android.Log;

/**
 * A row of tabs above the pages; a tap on a tab shows its page and hides the others.
 */
public class FolderTabView extends LinearLayout {

	private final LinearLayout mTabs;
	private final FrameLayout mPages;

	public FolderTabView(Context context) {
		super(context);
		Log.v("public FolderTabView(context='", context, "')");

		setOrientation(VERTICAL);
		mTabs = new LinearLayout(context);
		mPages = new FrameLayout(context);
		addView(mTabs);
		addView(mPages);
	}

	/**
	 * Each page sits in its own holder, so the page keeps its own visibility.
	 */
	public TextView addTab(View page) {
		Log.v("public TextView addTab(page='", page, "')");

		final FrameLayout holder = new FrameLayout(getContext());
		holder.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPages.addView(holder);

		final TextView tab = new TextView(getContext());
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(mTabs.indexOfChild(tab));
			}
		});
		mTabs.addView(tab);

		// The first page is shown until another tab is picked.
		if (mTabs.getChildCount() == 1) {
			selectTab(0);
		} else {
			holder.setVisibility(GONE);
		}

		return tab;
	}

	public void removeTab(View page) {
		Log.v("public void removeTab(page='", page, "')");

		for (int i = 0; i < mPages.getChildCount(); i++) {
			if (((FrameLayout) mPages.getChildAt(i)).getChildAt(0) == page) {
				final boolean selected = mTabs.getChildAt(i).isSelected();
				mPages.removeViewAt(i);
				mTabs.removeViewAt(i);
				// The shown page is gone: a remaining enabled tab is picked, as a tap on it would.
				for (int j = 0; selected && j < mTabs.getChildCount(); j++) {
					if (mTabs.getChildAt(j).isEnabled()) {
						mTabs.getChildAt(j).performClick();
						break;
					}
				}
				break;
			}
		}
	}

	public void selectTab(int index) {
		Log.v("public void selectTab(index='", index, "')");

		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setSelected(i == index);
			mPages.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}

	public void enableTab(TextView tab, boolean enabled) {
		Log.v("public void enableTab(tab='", tab, "', enabled='", enabled, "')");

		tab.setEnabled(enabled);
		// A disabled tab is dimmed.
		tab.setAlpha(enabled ? 1f : 0.4f);
	}
}
