package com.torberex.gma.client.widgets;

import android.content.Context;

/**
 * An edit field whose value is picked from a list.
 */
public class FSpinnerEditText extends FEditText {

	public FSpinnerEditText(Context context) {
		super(context);
	}
}
