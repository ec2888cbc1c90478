/*
 * A WebView that, when placed anywhere below a StackLayout, caps its measured height at the
 * activity content view's height. It also stops ancestors from taking its touch events until a
 * scroll reaches an edge.
 */
package com.torberex.gma.client.widgets.webview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.widgets.StackLayout;
import com.torberex.gma.core.android.Log;

public class FWebView extends WebView
{
	/**
	 * Height cap in pixels, where -1 means no cap yet. It is set only by a measure pass inside a
	 * StackLayout that yields a height of 0.
	 */
	private int				mMaxHeightPixels	= -1;
	final private View		mContentView;

	public FWebView(AbstractClientActivity activity)
	{
		super(activity);

		Log.v("public FWebView(activity='", activity, "')");
		// The content view is looked up once at construction and reused as the source of the cap
		// on every later measure.
		mContentView = activity.getWindow().findViewById(android.R.id.content);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.v("protected void onMeasure(widthMeasureSpec='", widthMeasureSpec, "', heightMeasureSpec='", heightMeasureSpec, "')");
		if (isInStackLayout())
		{
			int height = getMeasuredHeight();
			// A zero measured height is the cue to read the content view's current height as the
			// cap. For example, if the content view is 1200 px, a later measure of 3000 px is
			// clipped to 1200 px while the width is kept. Before any zero-height pass, no cap
			// applies.
			if (height == 0)
			{
				mMaxHeightPixels = mContentView.getMeasuredHeight();
			}
			if ((mMaxHeightPixels != -1) && (height > mMaxHeightPixels))
			{
				setMeasuredDimension(getMeasuredWidth(), mMaxHeightPixels);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.v("public boolean onTouchEvent(event='", event, "')");
		// Do not allow a parent to intercept our touch events.
		this.requestDisallowInterceptTouchEvent(true);

		return super.onTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
	{
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		Log.v("protected void onOverScrolled(scrollX='", scrollX, "', scrollY='", scrollY, "', clampedX='", clampedX, "', clampedY='", clampedY, "')");
		// Once scrolling is clamped on either axis, ancestors may intercept again, so an outer
		// scroller can take over the gesture.
		if (clampedY || clampedX)
		{
			this.requestDisallowInterceptTouchEvent(false);
		}
	}

	private boolean isInStackLayout()
	{
		ViewParent parent = this.getParent();

		// Walks every ancestor up to the root, not just the direct parent.
		while (parent != null)
		{
			if (parent instanceof StackLayout)
			{
				return true;
			}

			parent = parent.getParent();
		}

		return false;
	}
}
