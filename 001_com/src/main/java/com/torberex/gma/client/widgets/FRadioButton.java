package com.torberex.gma.client.widgets;

import android.content.Context;
import android.widget.RadioButton;

import com.torberex.gma.core.android.Log;

/**
 * A radio button standing for one item (its name is the value it gives).
 */
public class FRadioButton extends RadioButton {

	private final String mItemName;

	public FRadioButton(Context context, String itemName) {
		super(context);
		Log.v("public FRadioButton(context='", context, "', itemName='", itemName, "')");

		mItemName = itemName;
	}

	public String getItemName() {
		return mItemName;
	}
}
