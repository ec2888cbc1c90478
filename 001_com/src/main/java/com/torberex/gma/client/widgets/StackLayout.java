package com.torberex.gma.client.widgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.torberex.gma.core.android.Log;

/**
 * The layout of a stack: its items one below the other.
 */
public class StackLayout extends LinearLayout {

	public StackLayout(Context context) {
		super(context);
		Log.v("public StackLayout(context='", context, "')");

		setOrientation(VERTICAL);
	}
}
